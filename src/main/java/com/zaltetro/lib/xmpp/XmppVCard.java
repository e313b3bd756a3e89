/*
 * Reads and writes XMPP vCard fields and avatars through Smack, for the signed-in user and for
 * other users. All state is static. registerListener() must be called first, so that a successful
 * connection stores the connection and loads the user's own card into vCard; until then the
 * accessors find no authenticated connection. Own fields are read from and saved to that cached
 * card, while other users' cards are loaded fresh into otherVCard on each request. Avatars are
 * written to files at KFFileUtils paths and returned by path.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.utils.KFFileUtils;
import com.zaltetro.lib.utils.KFSLog;
import com.zaltetro.lib.utils.KFTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

public class XmppVCard
{
	/**
	 * Set only by the first getInstance() call; setField() uses it to send its result broadcast.
	 */
	private static Context context;
	
	private static XmppVCard instance = null;
	
	static VCard vCard = null;
	
	private static VCard otherVCard = null;
	
	static XMPPConnection connection = null;
	
	private XmppVCard(Context context)
	{
		// Assigns the static field, and later getInstance() calls with another context do not
		// change it.
		this.context = context;
	}
	
	public static XmppVCard getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new XmppVCard(context);
		}
		return instance;
	}
	
	
	public static String getAvatarPath()
	{
		String avatarPath = "";
		// Without an authenticated connection the empty string is returned and nothing is written.
		if(connection != null && connection.isAuthenticated())
		{
		
			avatarPath = KFFileUtils.getAvatarWritePath(StringUtils.parseName(connection.getUser()));
			
			if(vCard != null && vCard.getAvatar() != null)
			{
				byte[] avatarBytes = vCard.getAvatar();
		
				ByteArrayInputStream bais = new ByteArrayInputStream(avatarBytes);
	        
				byte[] buffer = new byte[1024];  
				FileOutputStream out = null;
							
				File writeFile = new File(avatarPath);
				
				try
				{
					// Rewrites the file from the cached card on each call, overwriting any earlier
					// copy.
					out = new FileOutputStream(writeFile);
				
					while (true)  
					{
						int numRead = bais.read(buffer);  
						if (numRead == -1)
						{  
							break;  
						}  
						out.write(buffer, 0, numRead);  
					}
				
					bais.close();
					out.close();
				
				}catch(Exception e){
					e.printStackTrace();
				}	
			}
		}
		// If the card has no avatar, the path is still returned though nothing was written there.
		return avatarPath;
	}
	
	public static String getOthersAvatarPath(String username)
	{
		String avatarPath = KFFileUtils.getAvatarWritePath(username);
		
		File avatarFile = new File(avatarPath);
		
		// A file already on disk is returned as is, so a changed avatar is not fetched again.
		if(!avatarFile.exists())
		{		
			if(connection != null && connection.isAuthenticated())
			{
				String jid = username + KFTools.DOMAIN;
				otherVCard = new VCard();
				try	
				{
					otherVCard.load(connection, jid);
				} catch(Exception e){
					e.printStackTrace();
				}
			
				if(otherVCard.getAvatar() != null)
				{
					byte[] avatarBytes = otherVCard.getAvatar();
		
					ByteArrayInputStream bais = new ByteArrayInputStream(avatarBytes);
	        
					byte[] buffer = new byte[1024];  
					FileOutputStream out = null;
							
					File writeFile = new File(avatarPath);
				
					try
					{
						out = new FileOutputStream(writeFile);
				
						while (true)  
						{
							int numRead = bais.read(buffer);  
							if (numRead == -1)
							{  
								break;  
							}  
							out.write(buffer, 0, numRead);  
						}
				
						bais.close();
						out.close();
				
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				else
				{
					KFSLog.d("avatarPath of " + username + " is null");
				}
			}
			
		}
		
		return avatarPath;
	}
	
	public static void setAvatar(String avatarPath)
	{
		if(connection != null && connection.isAuthenticated())
		{
			try
			{
				byte[] avatarBytes = readFileBytes(avatarPath);
				
				// The cached card is changed before save(), so if saving fails the new avatar is
				// still held in memory.
				vCard.setAvatar(avatarBytes);
				
				vCard.save(connection);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private static byte[] readFileBytes(String filePath) throws IOException
	{
		File file = new File(filePath);
		byte[] buffer = null;
		BufferedInputStream bis = null;

		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			// The file length is cast to int and read with a single read() call; a short read
			// throws instead of returning partial data.
			buffer = new byte[(int) file.length()];
			int bytesRead = bis.read(buffer);
			
			if(bytesRead != buffer.length)
			{
				throw new IOException("Entire file not read");
			}
		} finally {
			if(bis != null)
			{
				bis.close();
			}
		}
		return buffer;
	}
	
	/*
	 * 得到组织名称
	 */
	public static String getCompany()
	{
		return getField("COMPANY"); 
	}
	
	/*
	 * 设置组织名称
	 */
	public static void setCompany(String company)
	{
		setField("COMPANY", company); 
	}
	
	/*
	 * 得到职位名称
	 */
	public static String getJob()
	{
		return getField("JOB"); 
	}
	
	/*
	 * 设置职位名称
	 */
	public static void setJob(String job)
	{
		setField("JOB", job); 
	}
	
	/*
	 * 得到昵称
	 */
	public static String getNickname()
	{
		return getField("NICKNAME"); 
	}

	/*
	 * 设置昵称
	 */
	public static void setNickname(String nickname)
	{
		setField("NICKNAME", nickname); 
	}
	
	/*
	 * 得到个人签名
	 */
	public static String getSignature()
	{
		return getField("SIGNATURE"); 
	}
	
	/*
	 * 设置个人签名
	 */
	public static void setSignature(String signature)
	{
		setField("SIGNATURE", signature); 
	}
	
	/*
	 * 得到信息属性
	 */
	public static String getField(String field)
	{
		String result = "";
		if(connection != null && connection.isAuthenticated())
		{
			result = vCard.getField(field);
		}else{
			KFMainService.displayToast("请检测连接", null, false);
			// When not connected, a toast is shown and this text is returned in place of the field
			// value.
			result = "请检查网络";
		}
		return result;
	}
	
	/*
	 * 得到他人组织名称
	 */
	public static String getOtherCompany(String username)
	{
		return getOtherField("COMPANY", username); 
	}
	
	/*
	 * 得到他人职位名称
	 */
	public static String getOtherJob(String username)
	{
		return getOtherField("JOB", username); 
	}
	
	/*
	 * 得到他人昵称
	 */
	public static String getOtherNickname(String username)
	{
		return getOtherField("NICKNAME", username); 
	}
	
	/*
	 * 得到他人个人签名
	 */
	public static String getOtherSignature(String username)
	{
		return getOtherField("SIGNATURE", username); 
	}
	
	/*
	 * 得到他人信息属性，每次都重新加载该用户的名片
	 */
	public static String getOtherField(String field, String username)
	{
		String result = "";
		if(connection != null && connection.isAuthenticated())
		{
			// The JID is the username followed by KFTools.DOMAIN.
			String jid = username + KFTools.DOMAIN;
			otherVCard = new VCard();
			try
			{
				otherVCard.load(connection, jid);
			}catch(Exception e){
				e.printStackTrace();
			}
			// If loading failed, this reads from the fresh card created above instead of throwing.
			result = otherVCard.getField(field);
		}else{
			KFMainService.displayToast("请检测连接", null, false);
			result = "请检查网络";
		}
		return result;
	}
	
	/*
	 * 设置信息属性： field - string, value - string, 例如：setField("NICKNAME", "我的昵称");
	 */
	public static void setField(String field, String value)
	{
		boolean result = false;
		
		if(connection != null && connection.isAuthenticated())
		{
			// The cached card is changed before saving, so a failed save still leaves the new
			// value in memory.
			vCard.setField(field, value);
			try
			{
				vCard.save(connection);
				
				result = true;
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			KFMainService.displayToast("请检测连接", null, false);
		}
		
		//返回结果，设置是否成功
        Intent resultIntent = new Intent("com.zaltetro.lib.action.im.SET_VCARD_FIELD_RESULT");
        resultIntent.putExtra("result", result);
        
        context.sendBroadcast(resultIntent);
	}
	
	
	public void registerListener(KFXmppManager xmppManager)
    {

		xmppManager.registerConnectionChangeListener(new ConnectionChangeListener()
		{	
            @Override	
            public void reconnectingIn(int seconds) 
            {	
            }
			
            @Override
            public void reconnectionSuccessful()
            {
            	
            }
            @Override
            public void reconnectionFailed()
            {
            	
            }
            @Override
            public void connectionClosedOnError()
            {
            	
            }

			@Override
			public void connectionSuccessful(XMPPConnection conn) {
				// A new connection is adopted only if no authenticated connection is stored, and
				// only then is the own card reloaded.
				if(connection == null || !connection.isAuthenticated())
				{
					connection = conn;
					
					vCard = new VCard();
					try
					{
						// If loading fails, vCard stays a new empty card and later getField()
						// calls read from it.
						vCard.load(connection);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}

        });
    }
}
