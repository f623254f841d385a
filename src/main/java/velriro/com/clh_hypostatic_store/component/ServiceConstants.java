/*
 * Shared string constants: result codes compared against a notification's rCode, and the Intent
 * extra keys under which ServerComponentBackListener packs reply fields for MainService.
 */
package velriro.com.clh_hypostatic_store.component;

/**
 * 服务static 常量
 */
public class ServiceConstants {
	public static final String SERVICE_SUCCESS = "1";
	public static final String SERVICE_ERROR = "0";
	public static final String SERVICE_ON_MESSAGE = "2";
	/**
	 * A notification whose rCode equals "3" takes the message-received path, not the request-reply
	 * path.
	 */
	public static final String SERVICE_ON_IQ = "3";
	public static final String REMOTE_SERVICE = "culihui.logic.culihuiapp";
	public static final String SERVICE_NAME_KEY = "service_name";
	public static final String SERVICE_RESULT_KEY = "result";// receiver 返回的结果code
	public static final String SERVICE_TOKEN_KEY = "token";// 返回token 用于标示请求的唯一性
	public static final String SERVICE_MESSAGE_KEY = "message";// receiver 返回的消息
	public static final String SERVICE_RESULT_MESSAGE_KEY = "resultMessage";// 返回的结果消息

	public static final String SERVICE_VERSION_KEY = "version";
	
}
