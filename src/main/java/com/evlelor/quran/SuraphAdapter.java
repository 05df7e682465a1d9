/*
 * Shows each Surah of a Vector as a grid cell with a button and a star image, and opens
 * ReaderActivityLocal for the tapped one. The RecyclerView creates holders through
 * onCreateViewHolder and fills them through onBindViewHolder, which passes the Surah at that
 * position to ViewHolder.setData. The inner holder reads the adapter's shared context and surahs
 * list. The context must be an Activity, because a tap closes it after starting the reader.
 */
package com.evlelor.quran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlelor.quran.db.Surah;
import com.evlelor.quran.utils.ReusableMethod;

import java.util.Vector;

public class SuraphAdapter extends RecyclerView.Adapter<SuraphAdapter.ViewHolder> {
    private Vector<Surah> surahs;
    private LayoutInflater inflater;
    private Context context;

    public SuraphAdapter(Context ctx, Vector<Surah> surahs) {
        context = ctx;
        this.surahs = surahs;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.surahs_grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        Surah surah = surahs.get(pos);
        holder.setData(surah);
    }

    @Override
    public int getItemCount() {
        return surahs.size();
    }

    /**
     * Non-static so it can reach the adapter's context and surahs list; the typeface is applied
     * once per holder, not on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        Button btn;
        ImageView starsImg;

        public ViewHolder(View itemView) {
            super(itemView);
            btn = itemView.findViewById(R.id.grid_item_button);
            starsImg = itemView.findViewById(R.id.grid_item_stars);
            ReusableMethod.setTypeFace(context, btn, 1);
        }

        void setData(Surah surah) {
            btn.setText(surah.getName());
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so the Surah sent is the one at
                    // that position now; SURAH_ID carries this list position, not Surah.getId().
                    int pos = getAdapterPosition();
                    Surah mSurah = surahs.get(pos);
                    Intent intent = new Intent(context, ReaderActivityLocal.class);
                    intent.putExtra("SURAH_ID", pos);
                    intent.putExtra("SURAH_TITLE", mSurah.getName());
                    intent.putExtra("IS_MEMORIZED", mSurah.isMemorized());
                    intent.putExtra("CURRENT_SECTION", 0);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                }
            });

            if (surah.isMemorized()) {
                starsImg.setBackgroundResource(R.drawable.stars_activ);
            } else {
                // Holders are recycled, so clearing the background here keeps a cell reused for a
                // surah that is not memorized from showing the stars of an earlier one.
                starsImg.setBackgroundResource(0);
            }
        }
    }

}
