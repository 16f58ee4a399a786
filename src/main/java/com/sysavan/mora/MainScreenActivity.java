/*
 * Builds the app's tabbed main screen: onCreate adds four tabs, each backed by its own activity
 * (product search, order list, favorites, map) and shown with a custom indicator inflated from the
 * tabs_bg layout with its own icon and title. The tab to open comes from the integer extra
 * SET_CURRENT_TAB, read in onCreate from the launching intent and in onNewIntent from later
 * intents, so other screens can switch tabs by sending that extra. The order of the addTab calls
 * fixes the indices: 0 product search, 1 order list, 2 favorites, 3 map.
 */
package com.sysavan.mora;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class MainScreenActivity extends TabActivity
{
	private TabHost tabHost;
	
	/**
	 * Intent extra key holding the zero-based index of the tab to select; a missing extra selects
	 * tab 0.
	 */
	public static final String SET_CURRENT_TAB = "SET_CURRENT_TAB";
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        
        tabHost = getTabHost();
        TabHost.TabSpec spec;
        Intent intent;

        TabWidget tab = getTabWidget();

        //hide the tab strip on API level 8 and higher
	    if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) 
	    {
            // On API level 8 (FROYO) and later the tab widget's strip is switched off through
            // HelperClass; earlier versions keep it.
            HelperClass.setStripEnabled(tab, false);
        }
        
        //Tab for Productsearch
        intent = new Intent().setClass(this, ProductSearchActivity.class);
        
        // Each tab gets its own inflated copy of tabs_bg because a view can have only one parent;
        // the copies differ only in the icon and title set below.
        View imgProducts = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
        View imgOrder = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
        View imgFav = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
        View imgMap = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
        
        ImageView ivTabOne = (ImageView) imgProducts.findViewById(R.id.imageViewTabBackground);
        ivTabOne.setImageResource(R.drawable.ic_tab_producten);
        TextView tvTitleOne = (TextView) imgProducts.findViewById(R.id.textViewTabText);
        tvTitleOne.setText(R.string.tab_producted);
        
        ImageView ivTabTwo = (ImageView) imgOrder.findViewById(R.id.imageViewTabBackground);
        ivTabTwo.setImageResource(R.drawable.ic_tab_bestelling);
        TextView tvTitleTwo = (TextView) imgOrder.findViewById(R.id.textViewTabText);
        tvTitleTwo.setText(R.string.tab_bestelling);
        
        ImageView ivTabThree = (ImageView) imgFav.findViewById(R.id.imageViewTabBackground);
        ivTabThree.setImageResource(R.drawable.ic_tab_favorieten);
        TextView tvTitleThree = (TextView) imgFav.findViewById(R.id.textViewTabText);
        tvTitleThree.setText(R.string.tab_favorieten);
        
        ImageView ivTabFour = (ImageView) imgMap.findViewById(R.id.imageViewTabBackground);
        ivTabFour.setImageResource(R.drawable.ic_tab_kaart);
        TextView tvTitleFour = (TextView) imgMap.findViewById(R.id.textViewTabText);
        tvTitleFour.setText(R.string.tab_kaart);
        
        // The tag strings name the tabs inside TabHost, but this class selects by index, so
        // reordering these addTab calls changes which tab each extra value opens.
        spec = tabHost.newTabSpec("producten").setIndicator(imgProducts).setContent(intent);
        tabHost.addTab(spec);
        
        //Tab for Orderlist
        intent = new Intent().setClass(this, OrderScreenActivity.class);
        
        spec = tabHost.newTabSpec("bestelling").setIndicator(imgOrder).setContent(intent);
        tabHost.addTab(spec);

        //Tab for Favorites
        intent = new Intent().setClass(this, FavoritesActivity.class);
        spec = tabHost.newTabSpec("favorieten").setIndicator(imgFav).setContent(intent);
        tabHost.addTab(spec);
        
        //Tab for MapScreen
        intent = new Intent().setClass(this, MapScreenActivity.class);
        spec = tabHost.newTabSpec("kaart").setIndicator(imgMap).setContent(intent);
        tabHost.addTab(spec);

        //get the index of the selectedTab and set it 
        int currentTab = getIntent().getIntExtra(SET_CURRENT_TAB, 0);    
        // For example, an extra of 3 opens the map tab, while an intent without the extra opens
        // product search.
        tabHost.setCurrentTab(currentTab); 

    }

    //onNewIntent is needed to get the right current intent if data to this screen is sent
    @Override
    protected void onNewIntent(Intent intent)
    {
        // getIntent() would still return the intent that first created the activity, so the index
        // is read from the intent passed here when the running instance is reused.
        int currentTab = intent.getIntExtra(SET_CURRENT_TAB, 0);    
        tabHost.setCurrentTab(currentTab); 

    	super.onNewIntent(intent);
    }
}
