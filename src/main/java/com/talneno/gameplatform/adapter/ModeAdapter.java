/*
 * Lists macro modes in a ListView, one 40dp row per mode, showing the name of the mode's rocker
 * linear setting. Each mode is wrapped together with its id so that updateMode and deleteMode can
 * find it. A selected position gives one row a black background. Rows are inflated from
 * item_listview and reused through a ViewHolder kept in the view tag.
 */
package com.talneno.gameplatform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talneno.gameplatform.entity.MacroMode;
import com.talneno.gameplatform.entity.MacroRockerLinear;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class ModeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<ModeItem> modeItemList = new ArrayList<>();
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    public ModeAdapter(Context context, List<MacroMode> modeList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        for (MacroMode mode : modeList) {
            addModeItem(mode);
        }
    }

    @Override
    public int getCount() {
        return modeItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return modeItemList.get(position).mode;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_listview, parent, false);
            holder = new ViewHolder();
            holder.convertView = view;
            holder.imageView = view.findViewById(R.id.image);
            holder.textView = view.findViewById(R.id.text);
            holder.lineView = view.findViewById(R.id.view_line);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        ModeItem modeItem = modeItemList.get(position);
        MacroRockerLinear rockerLinear = modeItem.mode.getRockerLinear();

        // The row text is the rocker linear's name, so every mode must return a non-null rocker
        // linear.
        holder.textView.setText(rockerLinear.getName());
        holder.textView.setTextColor(Color.WHITE);
        holder.lineView.setBackgroundResource(R.color.color_999999);
        // This list hides the image of the shared row layout; the text color, line color and
        // visibility are set again on every bind.
        holder.imageView.setVisibility(View.GONE);
        // The selected row is black and the others gray; both cases are set because a recycled row
        // keeps its previous color.
        int color = selectedPosition == position ? R.color.black : R.color.color_33383B;
        view.setBackgroundColor(context.getColor(color));
        // The start margin of 10 is in raw pixels, not dp.
        setLayoutParams(holder.textView, 10);

        // Inflating with the parent gives the view layout params, so the 40dp height can be set on
        // them in place.
        view.getLayoutParams().height = Utils.dp2px(context, 40);
        return view;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setData(List<MacroMode> data) {
        modeItemList.clear();
        for (MacroMode mode : data) {
            addModeItem(mode);
        }
        notifyDataSetChanged();
    }

    public void addMode(MacroMode mode) {
        addModeItem(mode);
        notifyDataSetChanged();
    }

    /**
     * Matches on the mode id and replaces the stored mode; if nothing matches, no redraw is
     * requested.
     */
    public void updateMode(MacroMode macroMode) {
        for (ModeItem modeItem : modeItemList) {
            if (modeItem.id == macroMode.getId()) {
                modeItem.mode = macroMode;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The selection is cleared because the old index may now point at another row; the break stops
     * the iterator from advancing over the changed list.
     */
    public void deleteMode(int id) {
        for (ModeItem modeItem : modeItemList) {
            if (modeItem.id == id) {
                modeItemList.remove(modeItem);
                this.selectedPosition = -1;
                notifyDataSetChanged();
                break;
            }
        }
    }

    private void addModeItem(MacroMode mode) {
        ModeItem modeItem = new ModeItem();
        modeItem.id = mode.getId();
        modeItem.mode = mode;
        modeItemList.add(modeItem);
    }

    /**
     * The view's layout params must be MarginLayoutParams or the cast fails; the margin is changed
     * on that params object in place.
     */
    private void setLayoutParams(View view, int startMargin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMarginStart(startMargin);
    }


    private static class ModeItem {
        int id;
        MacroMode mode;
    }

    private static class ViewHolder {
        View convertView;
        ImageView imageView;
        TextView textView;
        View lineView;
    }
}
