/*
 * Receives a request's outcome; RemoteServiceManager uses the service name and token to identify
 * which request finished.
 */
package velriro.com.clh_hypostatic_store.component;

public interface CallBackListener
{
	public abstract void onRequestSuccess(String service_name,String token, String message);
	public abstract void onRequestFailed(String service_name,String token, String resultMessage);
}
