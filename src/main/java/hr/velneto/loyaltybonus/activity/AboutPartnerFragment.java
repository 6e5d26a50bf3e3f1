/*
 * Shows one partner's profile screen and lets the user add that partner's loyalty card.
 * onCreateView reads the partner, card and card-group ids from the arguments and picks the card to
 * show, preferring one the user already holds over one the user may add. It then builds the header
 * images, contact links, linked partners and current offices. setData fills in the parts that can
 * change (card state, offer and coupon counts, partner and office lists) and runs again on every
 * resume. Clicks are passed to the hosting activity through Callbacks, and a confirmed "add card"
 * sends a server request whose reply comes back to azureRequestListener.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.OfficeDetailsListAdapter;
import hr.velneto.loyaltybonus.adapter.PartnersPartnerListAdapter;
import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.CardDaoHelper;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.OfferDaoHelper;
import hr.velneto.loyaltybonus.dao.OfficeDao;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.PartnerCards;
import hr.velneto.loyaltybonus.model.PartnerExtProperties;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.view.MyAlertDialog;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The partner and card chosen in onCreateView are kept in fields, and the click listeners and
 * setData read them later; both stay null when no partner id is given.
 */
public class AboutPartnerFragment extends BaseFragment {
	public static final String ARG_PARTNER_ID = "PARTNER_ID";
	public static final String ARG_CARD_ID = "CARD_ID";
	public static final String ARG_CARD_GROUP_ID = "CARD_GROUP_ID";

	/**
	 * Card whose loyalty program is shown and which the add-card dialog offers; null when no
	 * suitable card was found, which hides the add action.
	 */
	private Card mPartnerCard = null;
	private Partner mPartner;
	private Callbacks mCallbacks;
	/**
	 * Partners list is filled in onCreateView and again in setData, so it is kept as a field
	 * rather than looked up each time.
	 */
	ListView mPartnersList = null;
	ListView mOfficesList = null;

	/**
	 * The hosting activity must implement this; onAttach casts it, and every listener checks for
	 * null before calling it.
	 */
	public interface Callbacks {
		void onAboutPartnerSelected(Long partnerId);
		void onOfficesMapSelected(Long partnerId);
		void onPartnerSelected(Long partnerId);
		void onAboutCardSelected(Long partnerId, Long cardId);
		void onPartnerOffersSelected(Long partnerId);
		void onPartnerCouponsSelected(Long partnerId);
		void onCardCreated(Long partnerId, Long cardId);
	}

	/**
	 * A value of 0 for any id means "not given": onCreateView treats a card id or card group id of
	 * 0 as absent and a partner id of 0 as an error.
	 */
	public static AboutPartnerFragment newInstance(Long pPartnerId, Long pCardId, Long pCardGroupId) {
		AboutPartnerFragment fragment = new AboutPartnerFragment();
		Bundle args = new Bundle();
		args.putLong(AboutPartnerFragment.ARG_PARTNER_ID, pPartnerId);
		args.putLong(AboutPartnerFragment.ARG_CARD_ID, pCardId);
		args.putLong(AboutPartnerFragment.ARG_CARD_GROUP_ID, pCardGroupId);
		fragment.setArguments(args);
		return fragment;
	}

	public AboutPartnerFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about_partner, container, false);
		// The ids stay at 0 when there are no arguments, which leads to the error branch below and
		// an empty view.
		Long partnerId = 0L;
		Long cardId = 0L;
		Long cardGroupId = 0L;

		if (getArguments() != null) {
			partnerId = getArguments().getLong(ARG_PARTNER_ID, 0);
			cardId = getArguments().getLong(ARG_CARD_ID, 0);
			cardGroupId = getArguments().getLong(ARG_CARD_GROUP_ID, 0);
		}

		// With no partner id, mPartner stays null, so setData and every listener do nothing.
		if (partnerId == 0) {
			Common.LogException(TAG, "OnCreateView called: PARTNER_ID is null.");
		} else {
			Date currentDate = Common.getCurrentUTCDateTime();

			// get partner card
			if (cardId > 0) {
				// An exact card id wins over a card group; unique() gives null if no card has that
				// id, and the partner lookup below then takes over.
				CardDao cardDao = DatabaseHelper.getInstance().daoSession.getCardDao();
				mPartnerCard = cardDao.queryBuilder()
						.where(CardDao.Properties.Id.eq(cardId))
						.unique();
			} else if (cardGroupId > 0) {
				// longer query is for possibility to get best card (isCardAdd first)
				List<Card> cardList = DatabaseHelper.getInstance().daoSession.getCardDao()
						.queryBuilder()
						.where(CardDao.Properties.CardGroupId.eq(cardGroupId))
						.whereOr(CardDao.Properties.ValidFrom.isNull(), CardDao.Properties.ValidFrom.le(currentDate))
						.whereOr(CardDao.Properties.ValidTo.isNull(), CardDao.Properties.ValidTo.ge(currentDate))
						.limit(1)
						.orderDesc(CardDao.Properties.CanUserAdd)
						.listLazy();
				// The group query keeps only cards valid now (open ends allowed) and sorts
				// CanUserAdd descending, so an addable card comes first when the group has one.
				mPartnerCard = (cardList.size() > 0) ? cardList.get(0) : null;
			}

			// get partner from partner card if exist, else from partner id or
			// get best partners loyalty card if loyalty card does not exist
			if (mPartnerCard == null) {
				// Reached when neither id gave a card; the partner is loaded by id and its cards
				// are searched.
				mPartner = DatabaseHelper.getInstance().daoSession.getPartnerDao()
						.queryBuilder()
						.where(PartnerDao.Properties.Id.eq(partnerId))
						.unique();
				// Remembers the last valid card the user may add, used only when no card with an
				// active user card is found.
				Card addableCard = null;

				// search only valid cards
				cardLoop:
				for (Card card : mPartner.getCards()) {
					// Skips cards not yet valid (ValidFrom after now) or already expired; ValidTo
					// equal to now counts as expired here, unlike the group query, which still
					// accepts it.
					if ((card.getValidFrom() != null && card.getValidFrom().compareTo(currentDate) > 0) ||
							(card.getValidTo() != null && card.getValidTo().compareTo(currentDate) <= 0)) {
						continue;
					}
					// The first valid card holding a user card valid now is chosen and the search
					// stops. For example, with cards A (addable, no user cards) and B (active user
					// card), B is chosen; with two addable cards and no user cards, the later one
					// is chosen.
					for (UserCard userCard : card.getUserCards()) {
						if ((userCard.getValidFrom() == null || userCard.getValidFrom().compareTo(currentDate) <= 0) &&
								(userCard.getValidTo() == null || userCard.getValidTo().compareTo(currentDate) > 0)) {
							mPartnerCard = card;
							break cardLoop;

						}
					}
					if (card.getCanUserAdd()) {
						addableCard = card;
					}
				}
				// Fallback to an addable card, so the screen can offer to add it; if there is
				// none, mPartnerCard stays null.
				if (mPartnerCard == null && addableCard != null) {
					mPartnerCard = addableCard;
				}
			} else {
				// The card came from an id, so the partner is taken from the card and the partner
				// id argument is not used.
				mPartner = mPartnerCard.getPartner();
			}

			// set activity title
			((BaseActivity) getActivity()).setActionBarTitle(mPartner.getName());

			mOfficesList = (ListView) rootView.findViewById(R.id.lvOfficesList);
			// The header is added before any adapter is set on the list, as older ListView
			// versions require.
			ViewGroup aboutPartnerHeaderView = (ViewGroup) inflater.inflate(R.layout.list_item_about_partner_header, mOfficesList, false);
			mOfficesList.addHeaderView(aboutPartnerHeaderView);
			mOfficesList.setChoiceMode(ListView.CHOICE_MODE_NONE);

			// set partner's backgrounds color
			try {
				// The stored color has no leading "#", so "FF0000" becomes "#FF0000"; a value that
				// cannot be parsed (including a null color, which gives "#null") throws
				// IllegalArgumentException and the layout keeps its default background.
				int color = Color.parseColor("#" + mPartner.getBackgroundColor());
				RelativeLayout rlAboutPartnerContainer = (RelativeLayout) rootView.findViewById(R.id.rlAboutPartnerContainer);
				rlAboutPartnerContainer.setBackgroundColor(color);
			} catch (IllegalArgumentException _iae) {
			}

			// Needs mPartner, so it must run after the partner lookup above.
			setPartnerHeaderAndLinksImage(rootView);

			// set partner's name and about text
			TextView tvPartnerName = (TextView) rootView.findViewById(R.id.tvPartnerName);
			TextView tvAboutPartnerMore = (TextView) rootView.findViewById(R.id.tvAboutPartnerMore);
			tvPartnerName.setText(mPartner.getName());

			// set about click event for link
			if (mPartner.getAboutText() != null && mPartner.getAboutText().length() > 0) {
				TextView tvAboutPartnerText = (TextView) rootView.findViewById(R.id.tvAboutPartnerText);
				// Texts of 100 characters or more are cut to their first 100 characters plus
				// "..."; a text of exactly 99 characters is shown whole.
				tvAboutPartnerText.setText((mPartner.getAboutText().length() < 100) ? mPartner.getAboutText() :
						mPartner.getAboutText().substring(0, 100) + "...");
				tvAboutPartnerMore.setVisibility(View.VISIBLE);

				LinearLayout llAboutPartnerLink = (LinearLayout) rootView.findViewById(R.id.llAboutPartnerLink);
				llAboutPartnerLink.setOnClickListener(aboutPartnerOnClickListener);
			} else {
				tvAboutPartnerMore.setVisibility(View.GONE);
			}

			// set office map click event for link
			ImageView ivNearOfficesMap = (ImageView) rootView.findViewById(R.id.ivNearOfficesMap);
			ivNearOfficesMap.setOnClickListener(officesMapClickListener);

			// set about loyalty card
			RelativeLayout rlLoyaltyProgram = (RelativeLayout) rootView.findViewById(R.id.rlLoyaltyProgram);
			rlLoyaltyProgram.setOnClickListener(aboutCardClickListener);
			RelativeLayout rlOffers = (RelativeLayout) rootView.findViewById(R.id.rlOffers);
			rlOffers.setOnClickListener(partnerOffersOnClickListener);
			RelativeLayout rlCoupons = (RelativeLayout) rootView.findViewById(R.id.rlCoupons);
			rlCoupons.setOnClickListener(partnerCouponsOnClickListener);

			mPartnersList = (ListView) rootView.findViewById(R.id.lvPartnersList);
			mPartnersList.setChoiceMode(ListView.CHOICE_MODE_NONE);
			mPartnersList.setOnItemClickListener(partnerListOnClickListener);

			// The argument is null because the method ignores its filter parameter.
			List<Partner> partnerList = getPartnersPartnerList(null);
			PartnersPartnerListAdapter partnersAdapter = new PartnersPartnerListAdapter(getActivity(), partnerList);
			mPartnersList.setAdapter(partnersAdapter);
			Common.setListViewHeightBasedOnChildren(mPartnersList);
			mPartnersList.setFocusable(false);

			// rootView is passed because getView() still returns null while onCreateView is
			// running.
			setData(rootView);
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// If the activity does not implement Callbacks, the failure is only logged and
			// mCallbacks stays unset, so clicks do nothing.
			mCallbacks = (Callbacks) activity;
		} catch (ClassCastException cce) {
			Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", cce);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that listeners and request replies arriving after detach do not call into the
		// old activity.
		mCallbacks = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the card state and counts each time the screen returns, for example after a
		// card was added elsewhere.
		setData(null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * pView is null when the method is called from onResume, and getView() is used instead. If
	 * there is still no view, or no partner (a missing partner id), nothing is bound.
	 */
	private void setData(View pView) {
		if (pView == null) {
			pView = getView();
		}
		if (pView != null && mPartner != null) {
			RelativeLayout rlNewCard = (RelativeLayout) pView.findViewById(R.id.rlNewCard);
			TextView tvNewCard = (TextView) pView.findViewById(R.id.tvNewCard);
			// A user card the partner already has takes priority: the row reads "my card" and is
			// not clickable, even if an addable card also exists.
			Boolean hasUserCard = CardDaoHelper.hasValidUserCard(mPartner);
			if (hasUserCard) {
				tvNewCard.setText(R.string.text_about_partner_my_card);
				rlNewCard.setOnClickListener(null);
			} else if (mPartnerCard != null) {
				tvNewCard.setText(R.string.text_about_partner_add_card);
				rlNewCard.setOnClickListener(newPartnerCardOnClickListener);
			}else {
				// With no user card and no card to add, the click is removed and the text stays as
				// set in the layout.
				rlNewCard.setOnClickListener(null);
			}
			
			if (mPartnerCard != null) {
				// set value for loyalty program
				TextView tvLoyaltyProgram = (TextView) pView.findViewById(R.id.tvLoyaltyProgram);
				// mPartnerCard.getLoyalty() is used without a null check, so every card shown here
				// is expected to belong to a loyalty program.
				tvLoyaltyProgram.setText(mPartnerCard.getLoyalty().getName());
			}

			// set number of offers and coupons
			OfferDaoHelper.OfferCount cardOfferCount = OfferDaoHelper.getPartnerOfferCount(mPartner.getId());

			TextView tvOffers = (TextView) pView.findViewById(R.id.tvOffers);
			tvOffers.setText(String.format(getResources().getString(R.string.text_partner_all_offers),
					cardOfferCount.offers));

			TextView tvCoupons = (TextView) pView.findViewById(R.id.tvCoupons);
			tvCoupons.setText(String.format(getResources().getString(R.string.text_partner_all_coupons),
					cardOfferCount.coupons));

			// The whole partners section is hidden when no linked partner exists, rather than
			// showing an empty list.
			List<Partner> partnerList = getPartnersPartnerList(null);
			LinearLayout llPartners = (LinearLayout) pView.findViewById(R.id.llPartners);
			if (partnerList.size() > 0) {
				llPartners.setVisibility(View.VISIBLE);

				PartnersPartnerListAdapter partnersAdapter = new PartnersPartnerListAdapter(getActivity(), partnerList);
				mPartnersList.setAdapter(partnersAdapter);
				Common.setListViewHeightBasedOnChildren(mPartnersList);
			} else {
				llPartners.setVisibility(View.GONE);
			}

			// A new adapter is set on each call, so the office list shows the offices valid at the
			// time of the latest resume.
			List<Office> officeList = getPartnerOfficeList();
			OfficeDetailsListAdapter officeDetailsListAdapter = new OfficeDetailsListAdapter(getActivity(), officeList);
			mOfficesList.setAdapter(officeDetailsListAdapter);
		}
	}

	private List<Partner> getPartnersPartnerList(String pFilter) {
		// Walks every card of this partner and each partner linked to that card, keeping the first
		// occurrence of each in order found.
		List<Partner> partnersPartnerList = new ArrayList<Partner>();
		// partners from cards which belong to partner

		List<Card> partnerCardList = mPartner.getCards();
		for (Card card : partnerCardList) {
			List<PartnerCards> partnerCardsList = card.getPartnerCards();
			for (PartnerCards partnerCards : partnerCardsList) {
				Partner partner = partnerCards.getPartner();
				// contains() compares by equals, so duplicates are removed only as far as
				// Partner.equals recognises them.
				if (!partnersPartnerList.contains(partner)) {
					partnersPartnerList.add(partner);
				}
			}
		}

		return partnersPartnerList;
	}

	private List<Office> getPartnerOfficeList() {
		Date currentDate = Common.getCurrentUTCDateTime();

		OfficeDao officeDao = DatabaseHelper.getInstance().daoSession.getOfficeDao();
		// Offices of this partner whose ValidFrom and ValidTo are empty or include now; both ends
		// are inclusive.
		return officeDao.queryBuilder()
				.where(OfficeDao.Properties.PartnerId.eq(mPartner.getId()))
				.whereOr(OfficeDao.Properties.ValidFrom.isNull(),
						OfficeDao.Properties.ValidFrom.le(currentDate))
				.whereOr(OfficeDao.Properties.ValidTo.isNull(),
						OfficeDao.Properties.ValidTo.ge(currentDate))
				.list();
	}

	/**
	 * Set partner headers image to view flipper and contact links
	 * @param pRootView root view
	 */
	private void setPartnerHeaderAndLinksImage(View pRootView) {
		ViewFlipper vfPartnerHeaderImg = (ViewFlipper) pRootView.findViewById(R.id.vfPartnerHeaderImg);
		ImageView ivFacebookLink = (ImageView) pRootView.findViewById(R.id.ivFacebookLink);
		ImageView ivWebPageLink = (ImageView) pRootView.findViewById(R.id.ivWebPageLink);

		// Each extended property either enables the contact icons or adds a header image; other
		// types are ignored.
		List<PartnerExtProperties> partnerExtList = mPartner.getPartnerExtProperties();
		for (PartnerExtProperties partnerExt : partnerExtList) {
			switch (partnerExt.getType()) {
				case "WWW":
				case "FACE_BOOK":
				case "TEL":
				case "EMAIL":
					// Any contact type shows both icons, and both open the same contact chooser,
					// which lists every contact property.
					ivWebPageLink.setVisibility(View.VISIBLE);
					ivWebPageLink.setOnClickListener(openContactListListener);
					ivFacebookLink.setVisibility(View.VISIBLE);
					ivFacebookLink.setOnClickListener(openContactListListener);
					break;
				case "HEADER_IMAGE":
					if (partnerExt.getValue() != null && !partnerExt.getValue().isEmpty()) {
						// One ImageView is added per non-empty header image value; it is added
						// even when no URL can be built, in which case it stays blank.
						ImageView ivPartnerHeaderImg = new ImageView(getActivity());
						String imageUri = Common.getImageUrl(partnerExt.getValue(), Partner.class);
						if (imageUri != null) {
							ImageLoader.getInstance()
									.displayImage(imageUri, ivPartnerHeaderImg, Common.getDisplayImageOptions());
						}
						ivPartnerHeaderImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						ivPartnerHeaderImg.setAdjustViewBounds(true);
						ivPartnerHeaderImg.setLayoutParams(lp);

						vfPartnerHeaderImg.addView(ivPartnerHeaderImg);
					}
					break;
			}

		}

		// set body ViewFlipper
		if (vfPartnerHeaderImg.getChildCount() > 0) {
			// Each header image stays on screen for 8 seconds (1000 ms × 8) before the next slides
			// in; flipping starts only if at least one image was added.
			final int flipIntervalInMiliseconds = 1000 * 8;
			vfPartnerHeaderImg.setAutoStart(true);
			vfPartnerHeaderImg.setInAnimation(getActivity(), R.anim.anim_slide_in_header);
			vfPartnerHeaderImg.setOutAnimation(getActivity(), R.anim.anim_slide_out_header);
			vfPartnerHeaderImg.setFlipInterval(flipIntervalInMiliseconds);
			vfPartnerHeaderImg.startFlipping();
		}
	}

	/* OnClickListener actions
	------------------------------------------------------------------------------------------------------------------*/
	View.OnClickListener aboutPartnerOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All listeners below check mCallbacks because onDetach clears it and a failed cast in
			// onAttach leaves it unset.
			if (mCallbacks != null && mPartner != null) {
				mCallbacks.onAboutPartnerSelected(mPartner.getId());
			}
		}
	};

	View.OnClickListener officesMapClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCallbacks != null && mPartner != null) {
				mCallbacks.onOfficesMapSelected(mPartner.getId());
			}
		}
	};

	AdapterView.OnItemClickListener partnerListOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the adapter at the clicked position; this list has no header
			// view, so positions match the adapter's items.
			Partner listItem = (Partner) parent.getItemAtPosition(position);
			if (mCallbacks != null) {
				mCallbacks.onPartnerSelected(listItem.getId());
			}
		}
	};

	View.OnClickListener aboutCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Needs a card as well as a partner, because the card's id is passed on.
			if (mCallbacks != null && mPartner != null && mPartnerCard != null) {
				mCallbacks.onAboutCardSelected(mPartner.getId(), mPartnerCard.getId());
			}
		}
	};

	View.OnClickListener partnerOffersOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCallbacks != null && mPartner != null) {
				mCallbacks.onPartnerOffersSelected(mPartner.getId());
			}
		}
	};

	View.OnClickListener partnerCouponsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCallbacks != null && mPartner != null) {
				mCallbacks.onPartnerCouponsSelected(mPartner.getId());
			}
		}
	};

	View.OnClickListener newPartnerCardOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCallbacks != null && mPartner != null && mPartnerCard != null) {
				// Asks for confirmation first; only the positive button goes on to send the
				// add-card request, and cancel just closes the dialog.
				MyAlertDialog builder = new MyAlertDialog(getActivity());
				AlertDialog dialog = builder
						.setMessage(String.format(getResources().getString(R.string.msg_create_user_card), mPartnerCard.getTitle()))
						.setTitle(R.string.alert_dialog_title_info)
						.setNegativeButton(R.string.action_cancel,
								null
						)
						.setPositiveButton(R.string.action_add,
								addCreateCardAlertListener
						)
						.create();
				dialog.show();
				builder.setButtonStyle(dialog);
			}
		}
	};

	DialogInterface.OnClickListener addCreateCardAlertListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Shows the progress dialog before sending; it is dismissed in azureRequestListener
			// when the reply arrives.
			if (mPartnerCard != null) {
				((BaseActivity) getActivity()).getProgressDialog().Show();
				// The server is given the card's server-side id, not the local database id used
				// elsewhere on this screen.
				AzureRequestHelper.AddUserCardRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener, mPartnerCard.getSrvCardId());
			}
		}
	};

	private View.OnClickListener openContactListListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The two lists are filled together so that each title and its property share an
			// index; the dialog hands back the matching property as the key.
			List<PartnerExtProperties> contactList = new ArrayList<PartnerExtProperties>();
			List<String> listValues = new ArrayList<String>();
			for (PartnerExtProperties partnerExt : mPartner.getPartnerExtProperties()) {
				switch (partnerExt.getType()) {
					case "WWW":
					case "FACE_BOOK":
					case "TEL":
					case "EMAIL":
						contactList.add(partnerExt);
						listValues.add(partnerExt.getTitle());
						break;
					default:
						break;
				}
			}
			// Copied into a List<Object> because setItems takes keys of type Object; the handler
			// below casts them back.
			List<Object> listKeys = new ArrayList<Object>(contactList);

			MyAlertDialog builder = new MyAlertDialog(getActivity());
			builder.setItems(listValues, listKeys, new MyAlertDialog.MyAlertDialogListener() {
				@Override
				public void OnClickListener(AlertDialog dialog, Object key, String item) {
					dialog.dismiss();
					// The chosen contact value is opened with the action matching its type: web
					// page, Facebook, phone or email.
					String value = ((PartnerExtProperties) key).getValue();
					switch (((PartnerExtProperties) key).getType()) {
						case "WWW":
							Common.OpenWebPage(getActivity(), value);
							break;
						case "FACE_BOOK":
							Common.OpenFacebook(getActivity(), value);
							break;
						case "TEL":
							Common.OpenPhone(getActivity(), value);
							break;
						case "EMAIL":
							Common.OpenEmail(getActivity(), value);
							break;
						default:
							break;
					}
				}
			});
			// Not cancelable, so only an item or the cancel button closes the dialog.
			AlertDialog dialog = builder
					.setCancelable(false)
					.setTitle(R.string.alert_dialog_title_contacts)
					.setNegativeButton(R.string.action_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}
					)
					.create();
			dialog.show();
			builder.setButtonStyle(dialog);
		}
	};

	/* AzureRequest response methods
	------------------------------------------------------------------------------------------------------------------*/
	BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {
		@Override
		public void onSuccessListener(String requestType, String message, Object response) {
			// Replies can arrive after the activity has gone; they are ignored then, so nothing
			// touches a finished activity.
			if (getActivity() != null && !getActivity().isFinishing()) {
				super.onSuccessListener(requestType, message, response);

				// The progress dialog comes from the activity, the same one shown before the
				// request was sent.
				MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();
				// return text message to dialog
				if (message != null && !message.isEmpty() && !requestType.equals("SYNC")) {
					// The server's message is shown as an alert when the progress dialog closes,
					// except for SYNC replies.
					progressDialog.setDismissAlert(message, R.string.alert_dialog_title_info);
				}

				switch (requestType) {
					// After a card is added the activity is told which partner and card are
					// affected, then the progress dialog is closed; other request types only close
					// it.
					case "ACTION_USER_CARD_ADD":
						if (mCallbacks != null && mPartner != null && mPartnerCard != null) {
							mCallbacks.onCardCreated(mPartner.getId(), mPartnerCard.getId());
						}
						progressDialog.Dismiss();
						break;
					default:
						progressDialog.Dismiss();
						break;
				}
			}
		}

		@Override
		public void onFailureListener(String requestType, String errorType, String message) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				// Failures are handed to the base listener only while the activity is still
				// running; nothing here closes the progress dialog.
				super.onFailureListener(requestType, errorType, message);
			}
		}
	};
}
