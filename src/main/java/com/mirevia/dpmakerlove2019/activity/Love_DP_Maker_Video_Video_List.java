package com.mirevia.dpmakerlove2019.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirevia.dpmakerlove2019.R;
import com.mirevia.dpmakerlove2019.modeclass.Love_DP_Maker_Video_Info_Data;

import java.util.ArrayList;

/**
 * Grid adapter over a list it does not copy. Changes made to that list elsewhere appear only after
 * a notify call.
 */
public class Love_DP_Maker_Video_Video_List extends RecyclerView.Adapter<Love_DP_Maker_Video_Video_List.SingleItemRowHolder> {

    private LayoutInflater inflater = null;
    Love_DP_Maker_Video_Info_Data model;
    Love_DP_Maker_Video_Home_Activity context;
    ArrayList<Love_DP_Maker_Video_Info_Data> list = new ArrayList<>();
    Callback callback;
    // The list's length when its last row last asked for more, so a refresh of that row asks no more.
    int requestedsize = -1;

    public Love_DP_Maker_Video_Video_List(Love_DP_Maker_Video_Home_Activity context, Callback callback, ArrayList<Love_DP_Maker_Video_Info_Data> list) {
        this.context = context;
        this.callback = callback;
        this.list = list;
        // This field is not used; rows are inflated through the parent's context instead.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        SingleItemRowHolder vh = new SingleItemRowHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.love_video_list_item, null));
        return vh;
    }

    @Override
    public void onBindViewHolder(Love_DP_Maker_Video_Video_List.SingleItemRowHolder holder, final int i) {

        // model is one field reused by every bind; the click listener captures only i, not the
        // model.
        model = list.get(i);

        Glide.with(context).load(model.thumbnail_original).into(holder.thumbimage);
        Glide.with(context).load(model.thumbnail).into(holder.imgcircle);

        holder.textuser.setText(model.user);
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position as it was when this row was bound.
                callback.onItemClicked(i);
            }
        });
        // Reaching the last item loads more videos
        if (i == getItemCount() - 1 && requestedsize != getItemCount()) {
            // Asks once for each length of the list (and again after a failed load), so a refresh
            // or a scroll back to the end repeats no request. An empty list binds nothing and
            // never reaches it.
            requestedsize = getItemCount();
            context.setvideo();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return (null != list ? list.size() : 0);
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        ImageView thumbimage, imgcircle;
        TextView textuser;
        CardView card_view;

        public SingleItemRowHolder(View view) {
            super(view);

            this.thumbimage =  view.findViewById(R.id.thumbimage);
            this.card_view =  view.findViewById(R.id.card_view);
            this.imgcircle =  view.findViewById(R.id.imgcircle);
            this.textuser =  view.findViewById(R.id.username);
        }
    }

    public interface Callback {
        void onItemClicked(int pos);
    }



}
