/*
 * Holds the inputs of one table reservation: card id, local and server office ids, table number,
 * party size, a free-text message, and the date and time as two separate Calendar values. Both
 * constructors assign every field through the setters, so each field starts in a known state. It
 * implements Serializable, so it can be written with Java serialization.
 */
package hr.velneto.loyaltybonus.model.custom;

import java.io.Serializable;
import java.util.Calendar;

public class TableReservation implements Serializable {

    private Long userCardId;
    private Long officeId;
    private Long srvOfficeId;
    private Long tableNumber;
    private Long personNumber;
    private String message;
    private Calendar reservationDate;
    private Calendar reservationTime;

    /**
     * Defaults: each id and count starts at 0 and the message is an empty string, but the date and
     * time stay null, so callers must set both before reading them.
     */
    public TableReservation() {

        setUserCardId(0L);
        setOfficeId(0L);
        setSrvOfficeId(0L);
        setTableNumber(0L);
        setPersonNumber(0L);
        setReservationDate(null);
        setReservationTime(null);
        setMessage("");

    }

    /**
     * Stores every argument as given, null included; each Calendar is kept by reference, not
     * copied, so later changes to the caller's Calendar also change this reservation.
     */
    public TableReservation(Long pUserCardId, Long pOfficeId, Long pSrvOfficeId, Long pTableNumber, Long pPersonNumber,
                            Calendar pReservationDate, Calendar pReservationTime, String pMessage) {

        setUserCardId(pUserCardId);
        setOfficeId(pOfficeId);
        setSrvOfficeId(pSrvOfficeId);
        setTableNumber(pTableNumber);
        setPersonNumber(pPersonNumber);
        setReservationDate(pReservationDate);
        setReservationTime(pReservationTime);
        setMessage(pMessage);
    }

    public Long getOfficeId() {
        return officeId;
    }

    public void setOfficeId(Long officeId) {
        this.officeId = officeId;
    }

    public Long getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(Long tableNumber) {
        this.tableNumber = tableNumber;
    }

    public Long getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(Long personNumber) {
        this.personNumber = personNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getUserCardId() {
        return userCardId;
    }

    public void setUserCardId(Long userCardId) {
        this.userCardId = userCardId;
    }

    public Long getSrvOfficeId() {
        return srvOfficeId;
    }

    public void setSrvOfficeId(Long srvOfficeId) {
        this.srvOfficeId = srvOfficeId;
    }

    public Calendar getReservationDate() {
        return reservationDate;
    }

    /**
     * Kept by reference like the constructor arguments; the time of day lives separately in
     * reservationTime.
     */
    public void setReservationDate(Calendar reservationDate) {
        this.reservationDate = reservationDate;
    }

    public Calendar getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(Calendar reservationTime) {
        this.reservationTime = reservationTime;
    }
}
