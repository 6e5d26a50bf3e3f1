/*
 * Binds a list of coupon items, which may be Offer or UserOffer objects, into rows of a list view,
 * and can expose only the first part of that list and reveal more on request. getView sorts each
 * item into either a user-coupon row or an offer row. It then sets the title, partner, expiry
 * text, status text and colour, background, favourite and type icons, and partner logo, asking
 * OfferDaoHelper for offer-level status. mVisibleItemCount is shared by getCount, removeItem,
 * setItemList and loadMoreItems, and zero means the whole list is shown. Each change to the list
 * or the count ends with notifyDataSetChanged so the view rebinds.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hr.velneto.loyaltybonus.LoyaltyBonus;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.OfferDaoHelper;
import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.UserOffer;
import hr.velneto.loyaltybonus.util.Common;

import java.util.Date;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {

	private Context mContext;
	private List<? extends Object> mListItems;
	/**
	 * Number of rows exposed by getCount; 0 means no limit, otherwise it is kept at or below the
	 * list size.
	 */
	private int mVisibleItemCount = 0;

	/**
	 * Holds a row's child views and is stored as that row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		ImageView ivIcon;
		ImageView ivFavorite;
		ImageView ivCouponType;
		TextView tvValidToDate;
		TextView tvExpiresDate;
		TextView tvTitle;
		TextView tvSignificantTitle;
		TextView tvPartner;
		TextView tvStatus;
		RelativeLayout rlCoupon;
	}

	public CouponListAdapter(Context pContext, List<? extends Object> pListItems, int pVisibleItemCount) {
		mContext = pContext;
		mListItems = pListItems;
		// Caps the requested count at the list size: with 10 items, 15 becomes 10 and 3 stays 3,
		// while 0 stays 0, which shows everything.
		mVisibleItemCount = pVisibleItemCount > pListItems.size() ? pListItems.size() : pVisibleItemCount;
	}

	public int getCount() {
		// With 10 items, a visible count of 3 gives 3 rows and a count of 0 gives all 10.
		return mVisibleItemCount == 0 ? mListItems.size() : mVisibleItemCount;
	}

	public Object getItem(int position) {
		return mListItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means a fresh row must be inflated; otherwise the holder saved in its
		// tag is reused, and the fields set below overwrite what the previous item left there.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_coupon, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.ivFavorite = (ImageView) convertView.findViewById(R.id.ivFavorite);
			viewHolder.ivCouponType = (ImageView) convertView.findViewById(R.id.ivCouponType);
			viewHolder.tvValidToDate = (TextView) convertView.findViewById(R.id.tvExpireDate);
			viewHolder.tvExpiresDate = (TextView) convertView.findViewById(R.id.tvExpiresDate);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvSignificantTitle = (TextView) convertView.findViewById(R.id.tvSignificantTitle);
			viewHolder.tvPartner = (TextView) convertView.findViewById(R.id.tvPartner);
			viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			viewHolder.rlCoupon = (RelativeLayout) convertView.findViewById(R.id.rlCoupon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Object item = mListItems.get(position);

		// One UTC timestamp per row, used for every expiry comparison below.
		Date currentDate = Common.getCurrentUTCDateTime();

		UserOffer userOffer = null;
		Offer offer = null;

		// A UserOffer of type 1 is shown through its parent Offer, type 2 as a user-owned coupon,
		// and a plain Offer as itself; any other item or type leaves both null, so nothing is
		// bound and a recycled row keeps its old content.
		if (item instanceof UserOffer) {
			if (((UserOffer) item).getUserOfferType() == 1) {
				offer = ((UserOffer) item).getOffer();
			} else if (((UserOffer) item).getUserOfferType() == 2) {
				userOffer = (UserOffer) item;
			}
		} else if (item instanceof Offer) {
			offer = (Offer) item;
		}

		if (userOffer != null) {

			viewHolder.tvTitle.setText(userOffer.getOffer().getTitle());
			viewHolder.tvPartner.setText(userOffer.getOffer().getPartner().getName());

			if (userOffer.getOffer().getSignificantTitle() != null
					&& !userOffer.getOffer().getSignificantTitle().isEmpty()) {
				viewHolder.tvSignificantTitle.setText(userOffer.getOffer().getSignificantTitle());
				viewHolder.tvSignificantTitle.setVisibility(View.VISIBLE);
			} else {
				// Cleared and hidden so a recycled row does not show the previous item's subtitle.
				viewHolder.tvSignificantTitle.setText("");
				viewHolder.tvSignificantTitle.setVisibility(View.GONE);
			}

			String expires = OfferDaoHelper.getExpiryCouponDateForUserOffer(userOffer, false, true);

			viewHolder.tvExpiresDate.setText(expires);

			// The expired text is shown only for an unused coupon whose expiry time is before now;
			// a used or undated coupon shows its own status text.
			if (userOffer.getIsUsed() == false && userOffer.getExpiresDate() != null
					&& userOffer.getExpiresDate().getTime() < currentDate.getTime()) {
				viewHolder.tvStatus.setText(R.string.coupons_list_status_expired);
			} else {
				viewHolder.tvStatus.setText(userOffer.getStatusText());
			}

			// Used takes precedence over expired, so a used coupon past its expiry gets the red
			// used background rather than the expired one.
			if (userOffer.getIsUsed()) {
				viewHolder.tvStatus.setTextColor(LoyaltyBonus.getInstance().getResources()
						.getColor(R.color.app_text_red));
				viewHolder.rlCoupon.setBackgroundResource(R.drawable.coupon_background_used);
			} else if (userOffer.getExpiresDate() != null
					&& userOffer.getExpiresDate().getTime() < currentDate.getTime()) {
				viewHolder.tvStatus.setTextColor(LoyaltyBonus.getInstance().getResources()
						.getColor(R.color.app_text_red));
				viewHolder.rlCoupon.setBackgroundResource(R.drawable.coupon_background_expired);
			} else {
				viewHolder.tvStatus.setTextColor(LoyaltyBonus.getInstance().getResources()
						.getColor(R.color.app_text_green));
				viewHolder.rlCoupon.setBackgroundResource(R.drawable.coupon_background_available_bought);
			}

			viewHolder.ivFavorite.setImageResource(userOffer.getIsFavorite() ? R.drawable.favorites_green
					: R.drawable.favorites_grey);
			viewHolder.ivCouponType.setImageResource(userOffer.getIsGift() ? R.drawable.gift_info
					: R.drawable.coupon_info);

			String imageUri = Common.getImageUrl(userOffer.getOffer().getPartner().getImageLogo(), Partner.class);

			if (imageUri != null) {
				ImageLoader.getInstance().displayImage(imageUri, viewHolder.ivIcon, Common.getDisplayImageOptions());
			} else {
				// Cancelling stops an earlier load started for this recycled ImageView from
				// replacing the default icon when that load finishes.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivIcon);
				viewHolder.ivIcon.setImageResource(R.drawable.default_offer_list_icon_image);
			}
		} else if (offer != null) {
			// The details object is passed together with the offer to each status helper below.
			UserOffer offerDetails = OfferDaoHelper.getOfferDetails(offer);

			viewHolder.tvTitle.setText(offer.getTitle());
			viewHolder.tvPartner.setText(offer.getPartner().getName());

			if (offer.getSignificantTitle() != null && !offer.getSignificantTitle().isEmpty()) {
				viewHolder.tvSignificantTitle.setText(offer.getSignificantTitle());
				viewHolder.tvSignificantTitle.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvSignificantTitle.setText("");
				viewHolder.tvSignificantTitle.setVisibility(View.GONE);
			}

			String expires = OfferDaoHelper.getExpiryCouponDateForOffer(offer, false, true);

			viewHolder.tvExpiresDate.setText(expires);

			viewHolder.tvStatus.setText(OfferDaoHelper.getStatusForOffer(offer, offerDetails));

			// Three outcomes: every coupon used gives red with a used or expired background, an
			// auto-buy offer with an unexpired usable coupon gives green, and anything else gives
			// blue available.
			if (OfferDaoHelper.isAllUsedOffers(offer, offerDetails)) {
				viewHolder.tvStatus.setTextColor(LoyaltyBonus.getInstance().getResources()
						.getColor(R.color.app_text_red));
				if (offer.getIsAutoBuy()) {
					// For auto-buy offers the expired background is shown only when none were used
					// and at least one expired; any use shows the used background.
					if (OfferDaoHelper.hasUsedOffers(offer) == false
							&& OfferDaoHelper.getNumberOfExpiredCoupons(offer) > 0) {
						viewHolder.rlCoupon.setBackgroundResource(R.drawable.coupon_background_expired);
					} else {
						viewHolder.rlCoupon.setBackgroundResource(R.drawable.coupon_background_used);
					}
				} else {
					Boolean hasBoughtAllOffers = OfferDaoHelper.hasBoughtAllOffers(offer, offerDetails);
					// A manual offer shows the expired background only if not all were bought and
					// the offer's own expiry has passed.
					if (hasBoughtAllOffers == false && offer.getExpiresDate() != null
							&& offer.getExpiresDate().getTime() < currentDate.getTime()) {
						viewHolder.rlCoupon.setBackgroundResource(R.drawable.coupon_background_expired);
					} else {
						viewHolder.rlCoupon.setBackgroundResource(R.drawable.coupon_background_used);
					}
				}
			} else if (OfferDaoHelper.hasNotExpiredUserOffersForUse(offer) && offer.getIsAutoBuy()) {
				viewHolder.tvStatus.setTextColor(LoyaltyBonus.getInstance().getResources()
						.getColor(R.color.app_text_green));
				viewHolder.rlCoupon.setBackgroundResource(R.drawable.coupon_background_available_bought);
			} else {
				viewHolder.tvStatus.setTextColor(LoyaltyBonus.getInstance().getResources()
						.getColor(R.color.app_blue));
				viewHolder.rlCoupon.setBackgroundResource(R.drawable.coupon_background_available);
			}

			// set isFavorites
			Boolean isFavorite = false;

			// The last type-1 user offer in the list decides the flag; if there is none, the heart
			// stays grey.
			for (UserOffer userOfferFav : offer.getUserOffers()) {
				if (userOfferFav.getUserOfferType() == 1) {
					isFavorite = userOfferFav.getIsFavorite();
				}
			}

			viewHolder.ivFavorite.setImageResource(isFavorite ? R.drawable.favorites_green : R.drawable.favorites_grey);
			viewHolder.ivCouponType.setImageResource(offer.getIsGift() ? R.drawable.gift_info : R.drawable.coupon_info);

			String imageUri = Common.getImageUrl(offer.getPartner().getImageLogo(), Partner.class);

			if (imageUri != null) {
				// The placeholder is set first so the previous item's logo does not show while the
				// new one loads.
				viewHolder.ivIcon.setImageResource(R.drawable.default_offer_list_icon_image);
				ImageLoader.getInstance().displayImage(imageUri, viewHolder.ivIcon, Common.getDisplayImageOptions());
			} else {
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivIcon);
				viewHolder.ivIcon.setImageResource(R.drawable.default_offer_list_icon_image);
			}

		}

		return convertView;
	}

	/**
	 * This removes from the backing list, so the list passed in must be mutable. The visible count
	 * is capped at the new list size.
	 */
	public void removeItem(int position) {
		mListItems.remove(position);
		// A count of 0 stays 0, so an unlimited list remains unlimited after a removal.
		mVisibleItemCount = mVisibleItemCount > mListItems.size() ? mListItems.size() : mVisibleItemCount;
		notifyDataSetChanged();
	}

	public Object getItemList(List<? extends Object> pItemList) {
		return mListItems;
	}

	public void setItemList(List<? extends Object> pListItems, int pVisibleItemCount) {
		// The count is capped the same way as in the constructor, but against the new list.
		mVisibleItemCount = pVisibleItemCount >= pListItems.size() ? pListItems.size() : pVisibleItemCount;
		mListItems = pListItems;
		notifyDataSetChanged();
	}

	public int loadMoreItems(int pCount) {
		int newItemsLoadedCount = 0;

		// Runs only while paging is active and some rows are still hidden; otherwise it returns 0
		// and does not notify.
		if (mVisibleItemCount > 0 && mVisibleItemCount < mListItems.size()) {
			// With 25 items, 20 visible and pCount 10, only 5 are added and the count reaches 25,
			// after which later calls return 0.
			if (mVisibleItemCount + pCount > mListItems.size()) {
				newItemsLoadedCount = mListItems.size() - mVisibleItemCount;
			} else {
				newItemsLoadedCount = pCount;
			}
			mVisibleItemCount += newItemsLoadedCount;
			notifyDataSetChanged();
		}

		return newItemsLoadedCount;
	}

}
