package com.norderio.shop.weibo;

/**
 * Interface fields are implicitly public static final, so implementing classes share them.
 */
public interface Constants {

    /**
     * 应用的回调页。
     */
    public static final String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
    
	//  应用的APP_KEY
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	
	/**
	 * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数，此处为空。
	 */
    public static final String SCOPE = "";
}
