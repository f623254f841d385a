/*
 * Holds private static state: a one-entry action-name array and an initially empty map from names
 * to ReceivedAction.
 */
package velriro.com.clh_hypostatic_store.component;

import java.util.HashMap;
import java.util.Map;

public class ReceivedActionManager
{
    private static final String[] sActions = new String[]{
            "GetAddress"
	};
    
	private static Map<String,ReceivedAction> serviceMap = new HashMap<String,ReceivedAction>();
	
}
