/*
 * Builds a form's request URL, or its POST body, from its field list, URL-encoding each named
 * field's value after signing or encrypting it where the field asks. buildUrl removes an outer
 * callback(...) wrapper and joins name=value pairs with '&'. For post the pairs become UTF-8 bytes
 * in body; otherwise they are appended as a query string. It can then add an md5 digest of the
 * pairs and put the wrapper back. clearValues resets each form field's value.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class UrlRequest {
	private String url; //url标识
	public String id = null; // 表单id
	public String method = null; // 请求方式，为post时参数放入body
	public ObjectList fields = null; // 项目列表
	public String appKey = null; // 无appKey时不对参数签名
	public byte[] body = null; // 信息主体，数据区
	public String name = null; // 表单名称

	/**
	 * @param name 表单名称
	 * @param url url地址
	 * @param id 表单id
	 * @param value 表单的value属性，不使用
	 * @param method 请求方式
	 * @param fields 参数列表
	 * @param appKey appKey
	 */
	public UrlRequest(String name, String url, String id,
			String value, String method, ObjectList fields, String appKey) {
		super();
		this.name = name;
		this.url = url;
		this.id = id;
		this.method = method;
		this.fields = fields;
		this.appKey = appKey;
	}
	
	/**
	 * 生成请求Url
	 * @return Url
	 */
	public final String buildUrl() {
		// Resetting body on every call means a GET build or an early return never keeps a body
		// left over from an earlier POST build.
		this.body = null;
		// With no url or no fields, the url comes back as given, with any callback wrapper still
		// on it.
		if (this.url == null || this.fields == null || this.fields.size() <= 0)
			return this.url;
 
		//拆出url外层的回调函数包装
		String callbackStr = null;
		String requestUrl = this.url;
		boolean hasCallback = false;
		if (requestUrl.endsWith(")") && requestUrl.indexOf("(") >= 0) {
			hasCallback = true;
			callbackStr = requestUrl.substring(0, requestUrl.indexOf("("));
			requestUrl = requestUrl.substring(requestUrl.indexOf("(") + 1, requestUrl
					.length() - 1);
		}

		String formString = "";
		Item item = null;
		for (int i = 0; i < this.fields.size(); i++) {
			item = (Item) this.fields.get(i);
			if (item instanceof TextEditor) {
				TextEditor editor = (TextEditor) item;
				// A TextEditor with constraint "nonull" and an empty value stops the whole build
				// by throwing an Exception that is not declared.
				if (editor.constraint != null
						&& editor.constraint.equals("nonull")
						&& (editor.getValue() == null || editor.getValue().length() <= 0)) {
					throw sneakyThrow(new Exception("textfield not null."));
				}
			}
			if (item instanceof FormField) {
				FormField field = (FormField) item;
				if (field.getName() != null && field.getValue() != null) {
					try {
						boolean signed = false;
						if (item instanceof TextEditor && ((TextEditor) item).signValue) {
							signed = true;
						}
						// Encrypt types 0 and 1 go to encryptValue. Any other type is sent either
						// signed or as plain encoded text.
						if (field.getEncryptType() != 0 && field.getEncryptType() != 1) {
							if (signed) {
								// Editors with signValue set are signed with fixed arguments
								// rather than the AppController settings, whether or not appKey is
								// set.
								String staticSignature = new RequestSigner("20090101", "20090102", "20090103", field.getValue()).sign();
								formString = (new StringBuffer()).append(formString).append(field.getName()).append("=").append(TextUtils.urlEncode(staticSignature, "UTF-8")).toString();
							} else if (field.needsSign()) {
								// A field that needs signing is signed only when appKey is set.
								// Without it the raw value is sent.
								if (this.appKey != null) {
									//有appKey时对参数值签名
									RequestSigner signer = new RequestSigner(
											AppController.encryptSn, AppController.version,
											appKey, field.getValue());
									String signature = signer.sign();
									formString = (new StringBuffer()).append(formString).append(field.getName()).append("=").append(TextUtils.urlEncode(signature, "UTF-8")).toString();
								} else {
									formString = (new StringBuffer()).append(formString).append(field.getName()).append("=").append(TextUtils.urlEncode(field.getValue(), "UTF-8")).toString();
								}
							} else {
								formString = (new StringBuffer()).append(formString).append(field.getName()).append("=").append(TextUtils.urlEncode(field.getValue(), "UTF-8")).toString();
							}
						} else {
							String encodeData = encryptValue(field.getValue(), field.getEncryptType(), field.getKeyType());
							formString = (new StringBuffer()).append(formString).append(field.getName()).append("=").append(TextUtils.urlEncode(encodeData, "UTF-8")).toString();
						}
					} catch (Exception e) {
					}
					// No '&' is added after the last index, so "a=1&b=2" has no trailing separator
					// when the last field is written.
					if (i != this.fields.size() - 1)
						formString = (new StringBuffer()).append(formString).append("&").toString();
				}
			}
		}
		
		// The method name is matched without regard to case. For post the URL gets no query string
		// and the pairs go only into body.
		if (this.method != null && this.method.toLowerCase().equals("post")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				out.write(formString.getBytes("UTF-8"));
				this.body = out.toByteArray();
			} catch (IOException e) {
				throw sneakyThrow(e);
			}
		} else {
			// A '?' at index 0 is treated as if there were none, so "?" is added.
			if (requestUrl.indexOf('?') > 0)
				requestUrl = (new StringBuffer()).append(requestUrl).append("&").append(formString).toString();
			else
				requestUrl = (new StringBuffer()).append(requestUrl).append("?").append(formString).toString();
		}
		
		// The digest covers the pairs in field order and always goes on the URL, even when the
		// pairs themselves went into a POST body.
		if (AppController.formMd5Check && formString != null && formString.length() > 0) {
			//请求参数加入md5签名
			//按照表单内容顺序组织的请求参数（包括key和value）整体做md5，以md5=摘要的形式添加到请求地址后
			Md5 md5Crypt = new Md5();
			String md5Str = md5Crypt.digest(formString);
			if (md5Str != null && md5Str.length() > 0){
				requestUrl = (new StringBuffer()).append(requestUrl).append(requestUrl.indexOf('?') > 0 ? "&" : "?").append("md5=").append(md5Str).toString();
			}
		}
		if (hasCallback) {
			//重新包上回调函数
			requestUrl = (new StringBuffer()).append(callbackStr).append("(").append(requestUrl).append(")").toString();
		}

		return requestUrl;
	}
	
	/**
	 * 清除控件的值域
	 */
	public final void clearValues() {
		if (this.fields == null || this.fields.size() <= 0)
			return;

		Item item = null;
		FormField field = null;
		for (int i = 0; i < this.fields.size(); i++) {
			item = (Item) fields.get(i);
			if (item instanceof FormField) {
				field = (FormField) item;
				field.clearValue();
			}
		}
	}
	
	/** 加密值 */
	private static String encryptValue(String value, int encryptType, int multiKeyType) {
		// A null or empty value is returned as it is, without calling either cipher.
		if (value == null || value.length() <= 0)
			return value;

		String result = value;
		try {
			// Any pair of encryptType and multiKeyType not matched below, or a cipher call that
			// throws, leaves result as the original value.
			if (encryptType == 0) {//默认密钥
				if (multiKeyType == 0) {//默认密钥(正向)
					result = ForwardCipher.encrypt(value, "20100817", "20100827", "20100901");
				} else if (multiKeyType == 1) {//默认密钥(异或)
					result = XorBase64Cipher.encrypt("20100817", "20100827", "20100901", value);
				}
			} else if (encryptType == 1) {//配置密钥
				if (multiKeyType == 0) {//配置密钥(正向)
					result = ForwardCipher.encrypt(value, AppController.sn1, AppController.sn2, AppController.sn3);
				} else if (multiKeyType == 1) {//配置密钥(异或)
					result = XorBase64Cipher.encrypt(AppController.sn1, AppController.sn2, AppController.sn3, value);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/** 不经声明抛出受检异常 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because the cast to T is erased, a checked throwable can be thrown without being
		// declared. The RuntimeException return type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
	
}
