/*
 * Shows one Yelp business passed in through the launching intent: its image, rating image, review
 * count, address, categories and phone number fill the top views, and a Google map centred on its
 * coordinates shows a marker. onCreate reads the business first, then sets the title bar and
 * requests the map, then looks up the detail views and fills them. Every later step therefore
 * relies on the business extra being present. The map is filled later in onMapReady, and the call
 * button opens the phone dialer.
 */
package com.teldevio.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yelp.clientlib.entities.Business;

/**
 * Business detail page
 * Shows the image, rating, address, categories and location of a business
 * and lets the user dial its phone number.
 */

public class DiscoverBusinessActivity extends BaseActivity implements OnMapReadyCallback,View.OnClickListener {
    Business    business;
    ImageView   discover_head,discover_rating;
    TextView    discover_number,discover_rating_cont,discover_remark,discover_address;
    Button login_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      //Setting layout files
        setContentView(R.layout.activity_discover_delet);
        // Must run before initView, dataTopView and the map callback, because all of them read
        // fields of this business.
        business = (Business) getIntent().getSerializableExtra("business");
        initView();
        initTopVIew();
        dataTopView();

    }
    /**
     * Fills the views that initTopVIew looks up, so it has to run after it. The two image views
     * load asynchronously through the shared ImageLoader, while the text views are set at once.
     * The review count gets a suffix, e.g. 42 gives "42 reviews", and StringUtils joins the
     * address lines and the category list into one string each.
     */
    private void dataTopView() {
        ImageLoader.getInstance().displayImage(business.imageUrl(), discover_head);
        ImageLoader.getInstance().displayImage(business.ratingImgUrlLarge(), discover_rating);
        discover_rating_cont.setText(business.reviewCount()+" reviews");
        StringUtils stringUtils=new StringUtils();
        discover_address.setText(stringUtils.StringBuilder(business.location().displayAddress()));
        discover_remark.setText(stringUtils.CategoriesBuilder(business.categories()));
        // onClick uses the same displayPhone string to build the dial URI.
        login_button.setText("Call: "+business.displayPhone());
    }
    private void initTopVIew() {
        discover_head=(ImageView)findViewById(R.id.discover_delit_Image);
        discover_rating=(ImageView)findViewById(R.id.discover_delit_rating);
        discover_number=(TextView) findViewById(R.id.discover_delit_number);
        discover_rating_cont=(TextView) findViewById(R.id.discover_delit_rating_cont);
        discover_address=(TextView) findViewById(R.id.discover_delit_address);
        discover_remark=(TextView) findViewById(R.id.discover_delit_beizhu);

        login_button=(Button) findViewById(R.id.login_button);
        login_button.setOnClickListener(this);
    }


    private void initView(){
         bindExit();
         setTitle(business.name());
         TextView textView = (TextView) this.findViewById(R.id.top_title);
        textView.setText(business.name());
         RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.top_background);
         layout.setBackgroundColor(-11250604);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady on this activity, and no marker is shown until
        // then.
        mapFragment.getMapAsync(this);
     }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Double lat=business.location().coordinate().latitude();
        Double lon=business.location().coordinate().longitude();
        LatLng latLng = new LatLng(lat,lon);
        googleMap.addMarker(new MarkerOptions().position(latLng).title(business.name()));
        // Jumps straight to the business, and the animation below then zooms in to level 15 around
        // the same point.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

        /* Setup the gMap camera position to 2D view*/
        CameraPosition camPos = new CameraPosition.Builder()
                .target(latLng)   //Centers the map on the business
                .zoom(15)         //Sets the zoom
                .build();         //Creates a CameraPosition from the builder

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
    }

    @Override
    public void onClick(View v) {
         // Only the call button registers this listener, in initTopVIew.
         if(v.getId()==R.id.login_button){
             // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
             // to the user.
             Intent phone = new Intent(Intent.ACTION_DIAL);
             phone.setData(Uri.parse("tel:"+business.displayPhone()));
             startActivity(phone);
         }
    }
}
