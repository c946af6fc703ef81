package com.seldevo.zshy.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @ClassName: WXEntryActivity
 * @Description: 微信回调的类
 *
 */
public class WXEntryActivity extends WXCallbackActivity{
	//此处什么都不用实现 只要继承 WXCallbackActivity
}
