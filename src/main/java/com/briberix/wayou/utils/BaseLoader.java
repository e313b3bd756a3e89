/*
 * loadList starts a LoaderThread that does the HTTP GET and passes the body to parseList.
 * parseList picks a parser through parseWithType, keeps the resulting list and total in fields,
 * and then messages the handler. parseList can also be called directly with a body already in
 * hand. The stop flag prevents new threads from starting. isLoading and interrupt look only at the
 * most recently created thread.
 */
package com.briberix.wayou.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.draveza.util.DebugUtil;
import com.draveza.util.HttpUtil;
import com.draveza.util.Parameters;
import com.briberix.wayou.entity.PageRequest;

import java.util.List;

/**
 * Fetches a list over HTTP on a worker thread and reports to the handler. arg1 is
 * Parameters.LIST_READY on success, with the list in obj and the total in arg2, and
 * Parameters.FLAG_ERROR_PARSE on any failure.
 */
public class BaseLoader {
    private static final String TAG = BaseLoader.class.getSimpleName();

    /**
     * These flags pick the parser in parseWithType: scenic, shop and food share the grid-page
     * parser, and city uses the country-and-city parser.
     */
    public static final int FLAG_LOADER_SCENIC = 0;
    public static final int FLAG_LOADER_SHOP = 1;
    public static final int FLAG_LOADER_CITY = 2;
    public static final int FLAG_LOADER_FOOD = 3;

    private Handler mHandler;
    private Context mContext;

    /**
     * Last parsed page, replaced on each parse.
     */
    private PageRequest request;

    /**
     * Only the thread from the latest loadList call is kept, so an earlier one that is still
     * running is no longer seen by isLoading or interrupt.
     */
    private LoaderThread mThread;
    /**
     * Written by parseList, which may run on the worker thread.
     */
    private List<?> list;
    private int total;
    /**
     * While true, loadList still creates a thread but never starts it.
     */
    private boolean stop = false;

    public BaseLoader(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public List<?> getList() {
        return list;
    }

    public void setList(List<?> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void loadList(String path, int flag) {
        DebugUtil.debug(TAG, "path : " + path);
        // A fresh thread is never alive yet, so in practice only stop decides whether it starts;
        // an unstarted thread still replaces mThread, so isLoading then returns false.
        mThread = new LoaderThread(path, mHandler, flag);
        if (!mThread.isAlive() && !stop) {
            mThread.start();
        }
    }

    /**
     * Runs on the caller's thread, either the worker or PagingData.setData. An unknown flag makes
     * request null, and the resulting exception is reported as
     * Parameters.FLAG_ERROR_PARSE.
     */
    public void parseList(String requestObj, int flag) {
        try {
            Message msg = mHandler.obtainMessage();
            request = parseWithType(requestObj, flag);
            // The fields are set before the message is sent, so getList and getTotal match the
            // latest success; if parsing throws first, they keep their earlier values.
            list = request.getResultList();
            total = request.getTotal();
            msg.arg1 = Parameters.LIST_READY;
            msg.obj = list;
            msg.arg2 = total;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            Message msg = mHandler.obtainMessage();
            DebugUtil.debug(TAG, "JOSN parse error : " + e.getMessage());
            msg.arg1 = Parameters.FLAG_ERROR_PARSE;
            mHandler.sendMessage(msg);
        }
    }

    public PageRequest parseWithType(String data, int flag) throws Exception {
        PageRequest request = null;

        // Only the city parser needs mContext.
        switch (flag) {
        case FLAG_LOADER_SCENIC:
            request = Requests.parseGridPage(data);
            break;
        case FLAG_LOADER_SHOP:
            request = Requests.parseGridPage(data);
            break;
        case FLAG_LOADER_FOOD:
            request = Requests.parseGridPage(data);
            break;
        case FLAG_LOADER_CITY:
            request = Requests.parseCountryAndCity(mContext, data);
            break;
        default:
            break;
        }

        return request;
    }

    private class LoaderThread extends Thread {

        private String path;
        private int flag;

        public LoaderThread(String path, Handler handler, int flag) {
            this.path = path;
            this.flag = flag;
        }

        /**
         * parseList catches its own errors, so this catch mainly sees HTTP failures.
         */
        @Override
        public void run() {
            try {
                // Blocking GET on this worker thread; any failure here goes to the catch below.
                String data = HttpUtil.sendDataToServerByGet(path);
                parseList(data, flag);
            } catch (Exception e) {
                Message msg = mHandler.obtainMessage();
                DebugUtil.debug(TAG, "JOSN parse error : " + e.getMessage());
                msg.arg1 = Parameters.FLAG_ERROR_PARSE;
                mHandler.sendMessage(msg);
            }
        }

    }

    public boolean isLoading() {
        // False before the first loadList call.
        return mThread == null ? false : mThread.isAlive();
    }

    public void interrupt() {
        if (isLoading()) {
            try {
                // Thread.sleep is static, so it is the calling thread that waits 2000 ms before
                // the worker is interrupted.
                mThread.sleep(2000);
                mThread.interrupt();
            } catch (InterruptedException e) {
                DebugUtil.debug(TAG, "interrupt the thread error : " + e.getMessage());
            }
        }
    }

    public boolean isStop() {
        return stop;
    }

    /**
     * Affects only later loadList calls; a thread already running keeps going.
     */
    public void setStop(boolean stop) {
        this.stop = stop;
    }

}
