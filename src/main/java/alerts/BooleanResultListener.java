/*
 * Callback interface that receives a single true or false result.
 */
package alerts;

public interface BooleanResultListener {

    public void onResult(boolean result);

}
