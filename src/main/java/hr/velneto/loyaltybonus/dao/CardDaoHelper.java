package hr.velneto.loyaltybonus.dao;

import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.util.Common;

import java.util.Date;
import java.util.List;

public class CardDaoHelper {

	public static Boolean hasValidUserCard(Partner pPartner) {
		
		// Validity is checked against the current UTC time; validFrom is inclusive and validTo
		// exclusive, and a null bound is open.
		Date lCurrDate = Common.getCurrentUTCDateTime();
		
		for (Card card : pPartner.getCards()){
			
			// card not valid
			if ((card.getValidFrom() != null && card.getValidFrom().compareTo(lCurrDate) >  0)
					|| (card.getValidTo() != null && card.getValidTo().compareTo(lCurrDate) <= 0)) {
				continue;	
			}
			
			//check user cards
			for (UserCard uc : card.getUserCards()) {
				if ((uc.getValidFrom() != null && uc.getValidFrom().compareTo(lCurrDate) >  0)
						|| (uc.getValidTo() != null && uc.getValidTo().compareTo(lCurrDate) <= 0)) {
					// user card not valid
				} else {
					// we have valid card
					return true;
				}
			}
			
		}
		
		// no valid user card
		return false;
	}

	/**
	 * Returns the first user card of the partner's cards that is currently valid, or null if there is none.
	 */
	public static UserCard getFirstValidUserCard(Partner pPartner) {
		
		Date lCurrDate = Common.getCurrentUTCDateTime();
		
		for (Card card : pPartner.getCards()){
			
			// card not valid
			if ((card.getValidFrom() != null && card.getValidFrom().compareTo(lCurrDate) >  0)
					|| (card.getValidTo() != null && card.getValidTo().compareTo(lCurrDate) <= 0)) {
				continue;
			}
			
			List<UserCard> userCards = card.getUserCards();
			
			for (UserCard uc : userCards) {
				
				// Same windows as hasValidUserCard: the card's, then the user card's.
				if ((uc.getValidFrom() == null || uc.getValidFrom().compareTo(lCurrDate) <= 0)
						&& ((uc.getValidTo() == null || uc.getValidTo().compareTo(lCurrDate) > 0))) {
					// we have valid card
					return uc;
				}
			}
			
		}
		
		// no valid user card
		return null;
    }
	
}
