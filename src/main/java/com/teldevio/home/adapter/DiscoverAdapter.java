/*
 * Lists Yelp business results; each row shows a rounded photo, a numbered name, a rating image, a
 * review count, an address and categories. Rows are inflated once and reuse a holder stored in the
 * view tag. The address and category texts come from a StringUtils instance made in the
 * constructor, and images are loaded by URL into the row's image views.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.utils.DensityUtil;
import com.teldevio.home.utils.ImageUtils;
import com.teldevio.home.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yelp.clientlib.entities.Business;

import java.util.List;

public class DiscoverAdapter extends BaseAdapter{

	Context context ;

	List<Business> businesslist;
	StringUtils stringUtils;

	public DiscoverAdapter(Context context , List<Business> businesslist){
		this.context = context ;
		this.businesslist = businesslist ;
		stringUtils = new StringUtils();
	}
	@Override
	public int getCount() {
		return businesslist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, and getItemId returns 0 for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_discover_adapter , parent, false);
			holder.item_discover_adapter_Image = (ImageView) convertView.findViewById(R.id.item_discover_adapter_Image);
			holder.item_discover_adapter_name = (TextView) convertView.findViewById(R.id.item_discover_adapter_name);
			holder.item_discover_adapter_rating = (ImageView) convertView.findViewById(R.id.item_discover_adapter_rating);
			holder.item_discover_adapter_rating_cont = (TextView) convertView.findViewById(R.id.item_discover_adapter_rating_cont);
			holder.item_discover_adapter_address = (TextView) convertView.findViewById(R.id.item_discover_adapter_address);
			holder.item_discover_adapter_categories = (TextView) convertView.findViewById(R.id.item_discover_adapter_categories);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Business business = businesslist.get(position);
		
		// The 10 dp corner radius is converted to pixels for the screen density, and
		// default_icon_small is passed along with it.
		ImageUtils.setRoundedImage(business.imageUrl(),
				DensityUtil.dip2px(context, 10.0F), R.drawable.default_icon_small, holder.item_discover_adapter_Image);

		// Numbering starts at 1: position+1 is evaluated as integer addition before the
		// concatenation, so position 0 shows as "1.Name".
		holder.item_discover_adapter_name.setText(position+1+"."+business.name());

		// The shared ImageLoader instance loads the large rating image from its URL into this
		// row's view, including when the view is recycled.
		ImageLoader.getInstance().displayImage(business.ratingImgUrlLarge(), holder.item_discover_adapter_rating);

		// The review count is followed by the literal English word reviews, not a string resource.
		holder.item_discover_adapter_rating_cont.setText(business.reviewCount()+" reviews");

		holder.item_discover_adapter_address.setText(stringUtils.StringBuilder(business.location().displayAddress()));

		holder.item_discover_adapter_categories.setText(stringUtils.CategoriesBuilder(business.categories()));

		return convertView;

	}

	private class ViewHolder {
		ImageView item_discover_adapter_Image;
		TextView item_discover_adapter_name;
		ImageView item_discover_adapter_rating;
		TextView item_discover_adapter_rating_cont;
		TextView item_discover_adapter_address;
		TextView item_discover_adapter_categories;

	}
}
