package com.briberix.wayou.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.GeneralEntity;

/**
 * One page of a PopActivity: the entry in the "data" argument, with its icon (none when it is
 * negative), its title and its HTML content.
 */
public class PopFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pop, container, false);
		GeneralEntity entity = getArguments().getParcelable("data");
		ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		if (entity.getIcon() < 0) {
			iv_icon.setVisibility(View.GONE);
		} else {
			iv_icon.setImageResource(entity.getIcon());
		}
		((TextView) view.findViewById(R.id.tv_title)).setText(entity.getTitle());
		String html = "<html><head><meta charset=\"utf-8\" /></head><body>" + entity.getContent()
				+ "</body></html>";
		((WebView) view.findViewById(R.id.wv_content)).loadDataWithBaseURL("", html, "text/html",
				"UTF-8", "");
		return view;
	}
}
