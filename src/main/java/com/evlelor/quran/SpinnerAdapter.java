/*
 * Supplies the language spinner's rows from a list of SpinnerData, each row showing a name and a
 * flag image. A row is inflated once and then reused through a ViewHolder stored in its tag. The
 * row whose index equals SettingsActivity.spinnerPos is drawn in red, and the others in #EDB22E.
 */
package com.evlelor.quran;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {
	private ArrayList<SpinnerData> countriesLanguages = new ArrayList<>();
	private final LayoutInflater inflater;

	public SpinnerAdapter(Context context,
			ArrayList<SpinnerData> countriesLanguages) {
		this.countriesLanguages = countriesLanguages;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return countriesLanguages.size();
	}

	@Override
	public Object getItem(int i) {
		return countriesLanguages.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, because the list has no other key.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;

		// A reused row skips inflation and view lookups by taking the holder stored in its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.spinneritem, null);
			holder = new ViewHolder();
			holder.layoutSpinner = view.findViewById(R.id.layout_spinner);
			holder.countryFlag = view.findViewById(R.id.countryImage);
			holder.countryName = view.findViewById(R.id.CountryName);


			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.countryName.setText(countriesLanguages.get(i).getCountryName());
		holder.countryFlag.setImageResource(countriesLanguages.get(i)
				.getImageId());
		// spinnerPos is read when a row is bound, so the highlight follows the last selection only
		// once that row is drawn again.
		if(SettingsActivity.spinnerPos == i) {
			holder.countryName.setTextColor(Color.RED);

		} else {
			holder.countryName.setTextColor(Color.parseColor("#EDB22E"));

		}

		return view;
	}

	private class ViewHolder {

		RelativeLayout layoutSpinner;
		ImageView countryFlag;
		TextView countryName;
		View leftView;
		View rightView;
		View bottomView;

	}

}
