/*
 * Exposes two @JavascriptInterface methods to pages loaded in a WebView: one shows a short Toast,
 * and the other hands the user id and token to the page as a JSON string. Both values are read
 * once in the constructor, so a page always sees the credentials that were current when this
 * object was created, not later changes.
 */
package com.hp.myInterface;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.hp.config.UserInfor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述：javaScript和Android相互通信的接口类<br>
 */
public class AndroidToastForJs
{
    private Context mContext;  
    private String userId;
    private String token;
    
    public AndroidToastForJs(Context context)
    {
        mContext = context;  
        userId = UserInfor.getUserId(mContext);
        token = UserInfor.getToken(context);
    }  
    
    /** 
     * 提供一个供javascript调用的方法  
     * @param toast
     */   
    @JavascriptInterface  
    public void showToast(String toast)
    {   
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }  

    /**  
     * 返回json类型的用户的user_id和token
     * @return
     */  
    @JavascriptInterface  
    public String  jsontohtml()
    {  
        JSONObject map = null;
        try
        {
            map = new JSONObject();
            map.put("user_id", userId);
            map.put("token", token);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        // Produces an object with the keys "user_id" and "token"; org.json drops a key whose value
        // is null, so a missing id or token is absent rather than null.
        return map.toString();  
    }
}
