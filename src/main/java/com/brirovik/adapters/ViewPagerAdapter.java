/*
 * Builds swipeable pages of service examples for one category, chosen by the code passed to
 * setData. That code picks which service list sets both the page count and each page's content.
 * instantiateItem shows each service's description with an image. The image is a bundled drawable
 * picked by position when image_status is 1, otherwise a remote image fetched by Universal Image
 * Loader while a progress bar tracks the download. Each page is added to the container and
 * returned as its own key, which isViewFromObject compares by identity and destroyItem removes.
 * With the default code 0 the count is 0, so nothing shows until setData supplies a category.
 */
package com.brirovik.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.font.Fonts;
import com.brirovik.models.ExampleMakeupHairstyle;
import com.brirovik.models.HairStyle;
import com.brirovik.models.MakeUp;
import com.brirovik.models.Waxing;
import com.brirovik.utils.Data1;
import com.brirovik.utils.DialogPopup;
import com.brirovik.utils.UIL_Image_options;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import rmn.androidscreenlibrary.ASSL;

public class ViewPagerAdapter extends PagerAdapter {
	Context context;
	LayoutInflater inflater;

	/**
	 * Holds only the most recently created page's text view, because each instantiateItem
	 * overwrites it.
	 */
	private TextView serviceDetail;
	private ExampleMakeupHairstyle data;
	private ImageView imgflag;
	/**
	 * Category code: 1 hairstyle, 2 makeup, 3 waxing, 4 pampers; any other value yields no pages.
	 */
	private int makeup;

	public ViewPagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {

		// Example: code 3 with five waxing entries gives 5. Codes such as 0 or 7 reach the final 0
		// without reading data, so a null data only fails for codes 1 to 4.
		return makeup == 2 ? data.getData().getServices().getMakeUp().size()
				: makeup == 1 ? data.getData().getServices().getHairStyle()
						.size()
						: makeup == 3 ? data.getData().getServices().getWaxing()
								.size()
								: makeup == 4 ? data.getData().getServices()
										.getPampers().size() : 0;
	}

	/**
	 * This does not call notifyDataSetChanged, so the pager only sees the new count when it next
	 * asks or is refreshed by the caller.
	 */
	public void setData(ExampleMakeupHairstyle data,
			int makeup) {
		this.makeup = makeup;
		this.data = data;

	}

	@Override
	public boolean isViewFromObject(View view, Object vobject) {
		// instantiateItem returns the page view itself as the key, so identity comparison matches
		// a key to its page.
		return view == vobject;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated against the container to get its layout params but not attached; the addView
		// after the try block attaches it.
		View itemView = inflater.inflate(R.layout.viewpager_item, container,
				false);

		RelativeLayout container1 = (RelativeLayout) itemView
				.findViewById(R.id.container);
		// The page gets a fixed width and fills the parent's height.
		container1.setLayoutParams(new AbsListView.LayoutParams(720,
				AbsListView.LayoutParams.MATCH_PARENT));
		ASSL.DoMagic(container1);
		// Final so the loader callbacks below update this page's own progress bar.
		final ProgressBar progressBar = (ProgressBar) itemView
				.findViewById(R.id.progressBar1);
		final ImageView img = (ImageView) itemView.findViewById(R.id.servicePic);
		serviceDetail = (TextView) itemView.findViewById(R.id.serviceDetail);
		serviceDetail.setTypeface(Fonts.GetTypeface(context,
				Fonts.TypefaceType.Medium));
      // Any failure while binding, such as a position past the end of a bundled image array, is
      // printed and reported in a popup. The page is still added, possibly half filled.
      try {

		// Each branch reads the same position from its category's list. The bundled array is
		// indexed by that position too, so it needs an entry for every position that uses a
		// bundled image.
		if (makeup == 2) {
			serviceDetail.setText(data.getData().getServices().getMakeUp()
					.get(position).getDescription());

			if (data.getData().getServices().getMakeUp().get(position)
					.getImage_status() == 1) {
				// Nothing is downloaded for a bundled image, so the bar is hidden at once.
				img.setImageResource(Data1.face_image[position]);
				progressBar.setVisibility(View.GONE);
			} else {

				// Remote image: the bar is shown at 0 when loading starts and hidden on either
				// success or failure.
				ImageLoader.getInstance().displayImage(
						data.getData().getServices().getMakeUp().get(position)
								.getImage(), img, UIL_Image_options.options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								progressBar.setProgress(0);
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progressBar.setVisibility(View.GONE);

							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								// Percent of bytes loaded, e.g. 512 of 2048 gives 25. A total of 0
								// makes the float quotient infinite or NaN, which Math.round turns
								// into Integer.MAX_VALUE or 0.
								progressBar.setProgress(Math.round(100.0f
										* current / total));
							}
						});

			}
		} else if (makeup == 1) {
			// Same binding as the makeup branch, using the hairstyle list and the hair_image
			// array.
			serviceDetail.setText(data.getData().getServices().getHairStyle()
					.get(position).getDescription());

			if (data.getData().getServices().getHairStyle().get(position)
					.getImage_status() == 1) {
				img.setImageResource(Data1.hair_image[position]);
				progressBar.setVisibility(View.GONE);
			} else {
				ImageLoader.getInstance().displayImage(
						data.getData().getServices().getHairStyle()
								.get(position).getImage(), img,
						UIL_Image_options.options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								progressBar.setProgress(0);
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progressBar.setVisibility(View.GONE);

							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								progressBar.setProgress(Math.round(100.0f
										* current / total));
							}
						});
			}
		} else if (makeup == 3) {
			// Same binding, using the waxing list and the wax_image array.
			serviceDetail.setText(data.getData().getServices().getWaxing()
					.get(position).getDescription());

			if (data.getData().getServices().getWaxing().get(position)
					.getImage_status() == 1) {
				img.setImageResource(Data1.wax_image[position]);
				progressBar.setVisibility(View.GONE);
			} else {
				ImageLoader.getInstance().displayImage(
						data.getData().getServices().getWaxing().get(position)
								.getImage(), img, UIL_Image_options.options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								progressBar.setProgress(0);
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progressBar.setVisibility(View.GONE);

							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								progressBar.setProgress(Math.round(100.0f
										* current / total));
							}
						});
			}
		} else if (makeup == 4) {
			// Same binding, using the pampers list and the pamper_image array.
			serviceDetail.setText(data.getData().getServices().getPampers()
					.get(position).getDescription());

			if (data.getData().getServices().getPampers().get(position)
					.getImage_status() == 1) {
				img.setImageResource(Data1.pamper_image[position]);
				progressBar.setVisibility(View.GONE);
			} else {
				ImageLoader.getInstance().displayImage(
						data.getData().getServices().getPampers().get(position)
								.getImage(), img, UIL_Image_options.options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								progressBar.setProgress(0);
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progressBar.setVisibility(View.GONE);

							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								progressBar.setProgress(Math.round(100.0f
										* current / total));
							}
						});
			}

		}

      } catch (Exception e) {
		    e.printStackTrace();
		    // The popup needs the context to be a FragmentActivity; otherwise the cast itself
		    // throws inside the catch.
		    new DialogPopup().alertPopup((FragmentActivity) context, "ERROR!", "There is some problem Please try later", false, 0);
      }
		container.addView(itemView);

		return itemView;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object vobject) {
		// The key is the page view from instantiateItem; the cast succeeds only if the root of
		// viewpager_item is a RelativeLayout.
		container.removeView((RelativeLayout) vobject);
	}

}
