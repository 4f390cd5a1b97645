/*
 * Builds OkHttp request bodies that share one set of client fields. The constructor fills a
 * URL-encoded form builder and a multipart builder with the same app version, request id, device
 * details and stored token. setBody or setImageBody then adds the request parameter, plus a PNG
 * part for the image body, and builds one of the two. Neither method resets its builder, so each
 * instance is suited to a single body.
 */
package com.brinevan.driversec.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.brinevan.logistics.util.PrefsUtils;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestData {
	public MultipartBody.Builder multipartBuilder ;

    public FormBody.Builder formbody ;
    
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

	
    public Context context;
    
	
	/**
	 * 带图片上传
	 * @param mContext
	 * @param requestId
	 */
	public RequestData (Context mContext , String requestId ){
	    context = mContext;
		multipartBuilder = new MultipartBody.Builder()
    			.setType(MultipartBody.FORM);
		
		formbody = new FormBody.Builder() ;
		
	    PackageManager pm = context.getPackageManager();
	    try {
			PackageInfo packInfo = pm.getPackageInfo(context.getPackageName() ,0);
			formbody.add("version", packInfo.versionName);
			multipartBuilder.addFormDataPart("version", packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		
		// The token is read from the preference store under a fixed key and is added to both
		// builders below.
		String token = PrefsUtils.getInstance().getValueFromKey("com.brinevan.logistics.token") ;
	    
	    formbody.add("requestId", requestId);
	    formbody.add("mobileType", "andorid") ;
	    formbody.add("timestamp", System.currentTimeMillis() + "") ;
	    formbody.add("os", Build.VERSION.RELEASE) ;    //版本
	    formbody.add("manufacturers", Build.MANUFACTURER) ;  //生产商
	    formbody.add("token", token) ;
		
		multipartBuilder.addFormDataPart("requestId", requestId);
		multipartBuilder.addFormDataPart("mobileType", "andorid");
		// The timestamp is read again for this builder, so it can differ from the form's value by
		// a few milliseconds.
		multipartBuilder.addFormDataPart("timestamp", System.currentTimeMillis() + "");
		multipartBuilder.addFormDataPart("os", Build.VERSION.RELEASE);
		multipartBuilder.addFormDataPart("manufacturers", Build.MANUFACTURER);
		multipartBuilder.addFormDataPart("token", token);
		
		Log.d("requestId===", requestId);
	}
	
	public RequestBody setBody (String RequestParam){
		// Each call appends another requestParam field to the same builder, so a second call would
		// send two.
		formbody.add("requestParam", RequestParam);
		RequestBody requestBody = formbody.build();

		return requestBody ;
	}
	
	
	public RequestBody setImageBody (String RequestParam , byte[] data , String requestId){
		// The part is named "image" with the file name "image" and is typed image/png whatever the
		// bytes hold.
		multipartBuilder.addFormDataPart("image", "image", RequestBody.create(MEDIA_TYPE_PNG, data));

		multipartBuilder.addFormDataPart("requestParam", RequestParam);
	    
	    RequestBody requestBody = multipartBuilder.build();
		return requestBody;
	}
}
