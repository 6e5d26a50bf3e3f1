/*
 * Callback pair receiving a request's service and user ids, with either result data or an error
 * message.
 */
package hr.velneto.loyaltybonus.network;

public interface AzureRequestListener {

    public void onSuccessListener(String pServiceRequestId, String pUserRequestId, Object pData);

    public void onFailureListener(String pServiceRequestId, String pUserRequestId, String pMessage);
}
