/*
 * Shows a group of menu products, passed in through the fragment arguments, as a vertical list
 * with a cart-count footer, and reacts to product events from the Otto bus. onCreateView reads the
 * arguments, sets the toolbar title, builds the list and creates the cross-sale dialog. onResume
 * registers with the bus and refreshes the count, and onPause unregisters. Bus events can add to
 * the cart, open the combo screen, offer cross-sale items or show a product description. productId
 * is set by an event and read later by the dialog's Yes button. Product details and the browse
 * flag come from the static StadiaCache.
 */
package com.ixvorix.chelsea.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.otto.Subscribe;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.adapter.MenuProductsExtendedAdapter;
import com.ixvorix.chelsea.bean.MenuProduct;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.MenuProductData;
import com.ixvorix.chelsea.custom.MenuProductsData;
import com.ixvorix.chelsea.interfaces.ToolbarTitleListener;
import com.ixvorix.chelsea.rest.bean.Product;
import com.ixvorix.chelsea.utils.PaymentUtils;
import com.ixvorix.chelsea.utils.StadiaCache;

import java.util.List;

public class MenuViewAllProductsFragment extends Fragment {

	@BindView(value = R.id.rvMenuItems               	) 	RecyclerView		rvMenuItems;
	@BindView(value = R.id.llMenuFooter              	) 	LinearLayout 		llMenuFooter;
	@BindView(value = R.id.tvCartItems               	) 	TextView			tvCount;

    /**
     * Callers put the group title as a String and the items as a serializable MenuProductsData
     * under these keys.
     */
    public static final String 			PRODUCTS_GROUP_TITLE_KEY 					= "products_group_title";
	public static final String 			PRODUCTS_GROUP_ITEMS_KEY 					= "products_group_items";

	private View							rootView                                    = null;
	private Unbinder                 		unbinder;

	private String		                	groupTitle;
	private List< MenuProduct >		 		items;

    private LinearLayoutManager				mLayoutManager;
    private RecyclerView.RecycledViewPool   viewPool;
    private MenuProductsExtendedAdapter     groupAdapter;

    /**
     * Holds the id from the last bus event whose id is positive. The cross-sale dialog's Yes
     * button reads it when clicked.
     */
    private int                             productId                                   = 0;
	/**
	 * Built once in prepareAlerts and reused. onAddToCart rewrites its title and message for each
	 * product before showing it.
	 */
	private AlertDialog                     alertMixer                                  = null;

    @Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		rootView  = inflater.inflate( R.layout.fragment_menu_view_all_products, container, false );

		// Binding must come before buildLayout and refreshFooterView, which use the bound views.
		// It is undone in onDestroyView.
		unbinder = ButterKnife.bind(this, rootView);

		Bundle bundle = this.getArguments();
		if( null != bundle ) {
			if( bundle.containsKey( PRODUCTS_GROUP_TITLE_KEY ) ) {
				groupTitle = bundle.getString( PRODUCTS_GROUP_TITLE_KEY );

				// The cast requires the hosting activity to implement ToolbarTitleListener, or it
				// throws ClassCastException.
				ToolbarTitleListener titleListener = (ToolbarTitleListener)getActivity();
				titleListener.setToolbarTitle( groupTitle );
			}
			if( bundle.containsKey( PRODUCTS_GROUP_ITEMS_KEY ) ) {
				// If this key is absent, items stays as it was, null on the first view, and that
				// value is handed to the adapter.
				MenuProductsData items 					= ( MenuProductsData )bundle.getSerializable( PRODUCTS_GROUP_ITEMS_KEY );
				this.items                              = items.getItems();
			}
		}

		buildLayout();

		prepareAlerts();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering only between onResume and onPause means bus events are handled only while
		// the fragment is in the foreground. Refreshing here picks up cart changes made on other
		// screens.
		BusProvider.getInstance().register( this );

		refreshFooterView();
	}

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister( this );
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@OnClick(value = R.id.btnContinue)
	public void goBackToMenu() {
		NavController navController = Navigation.findNavController(rootView);
		navController.navigateUp();
	}

    private void buildLayout() {
		// In browse mode the footer is hidden, so the cart count is not shown.
		if( StadiaCache.browseMenu ) {
			if( null != llMenuFooter ) {
				llMenuFooter.setVisibility( View.GONE );
			}
		} else {
			if( null != llMenuFooter ) {
				llMenuFooter.setVisibility( View.VISIBLE );
			}
		}

        if( null != rvMenuItems ) {
            mLayoutManager                      = new LinearLayoutManager( getContext() );
            rvMenuItems.setLayoutManager( mLayoutManager );
            // A fresh pool is made each time the view is built.
            viewPool                            = new RecyclerView.RecycledViewPool();
            rvMenuItems.setRecycledViewPool( viewPool );

            groupAdapter                        = new MenuProductsExtendedAdapter( items, getContext() );
            rvMenuItems.setAdapter( groupAdapter );
        }
    }

	private void prepareAlerts() {

		MaterialAlertDialogBuilder builder;

		// The null check means the dialog is built once per fragment instance, even when the view
		// is recreated. The lambdas read the rootView field when clicked, so they use the current
		// view.
		if( alertMixer == null ) {
			builder = new MaterialAlertDialogBuilder( getActivity() );
			alertMixer = builder.create();
			alertMixer.setCancelable( false );
			alertMixer.setTitle( getString( R.string.mixer_title ) );
			alertMixer.setMessage( getString( R.string.mixer_info ) );
			alertMixer.setButton( DialogInterface.BUTTON_POSITIVE, getString( R.string.yes ), ( dialog, which ) -> {
				alertMixer.dismiss();

				Bundle bundle = new Bundle();
				// The two maximum keys are added only when the product is cached and non-null.
				// Otherwise the next screen gets only the id.
				bundle.putInt( ProductCrossSaleFragment.PRODUCT_CROSS_SALE_ID_KEY, productId );

				if( StadiaCache.productInfo.containsKey( productId ) ) {
					Product chosenProduct = StadiaCache.productInfo.get( productId );

					if( null != chosenProduct ) {
						bundle.putInt( ProductCrossSaleFragment.PRODUCT_CROSS_SALE_MAX_KEY, chosenProduct.getCrossSaleMaxItems() );
						bundle.putInt( ProductCrossSaleFragment.PRODUCT_CROSS_SALE_MAX_QTY_KEY, chosenProduct.getCrossSaleMaxPerItem() );
					}
				}

				NavController navController = Navigation.findNavController(rootView);
				navController.navigate( R.id.action_menuViewAllProductsFragment_to_productCrossSaleFragment, bundle );
			} );
			alertMixer.setButton( AlertDialog.BUTTON_NEGATIVE, getString( R.string.no ), ( dialog, which ) -> {
				alertMixer.dismiss();
			} );
		}
	}

    private void refreshFooterView() {

    	if( null != tvCount ) {
			// For example, 0 shows the cart_empty text, 1 gives "1 " plus cart_item, and 3 gives
			// "3 " plus cart_items.
			int totalItems = PaymentUtils.getCartItemsCount();
			if( totalItems == 0 ) {
				tvCount.setText( getString( R.string.cart_empty ) );
			} else if( totalItems == 1 ){
				tvCount.setText( totalItems  + " " +  getString( R.string.cart_item ) );
			} else {
				tvCount.setText( totalItems  + " " +  getString( R.string.cart_items ) );
			}
		}
    }

    /*
	 * BUS HANDLERS
	 * */
	@Subscribe
	public void onAddToCart( MenuProductData menuData ) {
		// Events with a zero or negative id are ignored entirely and leave productId unchanged.
		if( menuData.getProductId() > 0 ) {
			productId = menuData.getProductId();

			// Type 1 is an add, type 2 only refreshes the count, and type 3 shows the description.
			// Any other type does nothing.
			if( menuData.getType() == 1 ) {
				Product product = StadiaCache.productInfo.get( menuData.getProductId() );

				// A combo product navigates to the combo screen instead of refreshing the footer
				// or offering cross-sale.
				if( product.isComboProduct() ) {
					Bundle bundle = new Bundle();
					bundle.putInt( ProductComboFragment.PRODUCT_COMBO_ID_KEY, menuData.getProductId() );

					NavController navController = Navigation.findNavController(rootView);
					navController.navigate( R.id.action_menuViewAllProductsFragment_to_productComboFragment, bundle );
				} else {
					refreshFooterView();

					if( product.getCrossSaleProducts().size() > 0 ) {
						// If the dialog is already visible, its title and message are left as they
						// are.
						if( !alertMixer.isShowing() ) {
							// The default title is used when the product's title is null, empty or
							// the literal text "null". The message below follows the same rule.
							if( ( product.getCrossSaleTitle() != null ) && ( !"".equals(product.getCrossSaleTitle() ) ) && ( !"null".equals(product.getCrossSaleTitle() ) ) )
								alertMixer.setTitle(product.getCrossSaleTitle());
							else
								alertMixer.setTitle( getString( R.string.mixer_title ) );
							if( ( product.getCrossSaleQuestion() != null ) && ( !"".equals(product.getCrossSaleQuestion() ) ) && ( !"null".equals(product.getCrossSaleQuestion() ) ) )
								alertMixer.setMessage(product.getCrossSaleQuestion());
							else
								alertMixer.setMessage( getString( R.string.mixer_info ) );
							alertMixer.show();
						}
					}
				}
			} else if( menuData.getType() == 2 ) {
				refreshFooterView();
			} else if( menuData.getType() == 3 ) {
				Product product = StadiaCache.productInfo.get( menuData.getProductId() );

				// Unlike alertMixer, a new dialog is built for each type 3 event and is not kept.
				AlertDialog productInfo = new MaterialAlertDialogBuilder( getContext() ).create();
				productInfo.setCancelable( false );
				productInfo.setTitle( product.getName() );
				// The description is parsed as HTML, so its markup is rendered as formatted text.
				productInfo.setMessage( Html.fromHtml( product.getDescription() ) );
				productInfo.setButton( DialogInterface.BUTTON_POSITIVE, getString( R.string.ok ), ( dialog, which ) -> {
					productInfo.dismiss();
				} );
				productInfo.show();
			}
		}
	}
}
