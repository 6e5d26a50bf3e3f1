/*
 * Plain holder for one server error entry; the listeners in this package read only its text field.
 */
package hr.velneto.loyaltybonus.network.response;

public class ErrorResponseEntity {
    public Long code;
    public String group;
    public String text;
    public String ctx;
    public String ctxId;
}
