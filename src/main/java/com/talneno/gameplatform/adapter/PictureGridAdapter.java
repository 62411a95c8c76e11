/*
 * Backs a picture grid from path strings in which the marker "add_file" stands for an add tile.
 * Every add and remove goes through setDefault, which keeps the marker at the front and drops the
 * first entry once more than eight entries exist. getView shows either the add icon, which calls
 * the OnClickListener, or a remote thumbnail with a delete icon that removes its own entry.
 * getPictureList and isContainsVideo skip the marker.
 */
package com.talneno.gameplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class PictureGridAdapter extends BaseAdapter {
    /**
     * Replaced by a new list whenever setDefault prepends the marker; getPictureList hands out a
     * copy without it.
     */
    private List<String> pictureList = new ArrayList<>();
    private Context context;
    private static final String DEFAULT = "add_file";
    private OnClickListener listener;

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onAddedPicture();
    }

    public PictureGridAdapter(Context context, List<String> list) {
        this.context = context;
        setPictureList(list);
    }

    @Override
    public int getCount() {
        return pictureList.size();
    }

    @Override
    public Object getItem(int position) {
        return pictureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_picture, null);
            viewHolder = new ViewHolder();
            viewHolder.addFile = (ImageView) view.findViewById(R.id.iv_file_add);
            viewHolder.imageFile = (ImageView) view.findViewById(R.id.iv_file_image);
            viewHolder.deleteFile = (ImageView) view.findViewById(R.id.iv_file_delete);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String picturePath = pictureList.get(position);
        if (DEFAULT.equals(picturePath)) {
            viewHolder.addFile.setVisibility(View.VISIBLE);
            viewHolder.imageFile.setVisibility(View.GONE);
            viewHolder.deleteFile.setVisibility(View.GONE);
        } else {
            viewHolder.addFile.setVisibility(View.GONE);
            viewHolder.imageFile.setVisibility(View.VISIBLE);
            viewHolder.deleteFile.setVisibility(View.VISIBLE);
            // The list keeps entries as given; the Utils.getOssHost prefix is joined only for
            // display.
            String picPath = Utils.getOssHost() + picturePath;
            // video files are shown through a snapshot of their first frame
            if ("avi, flv, mpg, mpeg, mp4, 3gp, mov, rmvb, mkv".contains(picPath.substring(picPath.lastIndexOf(".") + 1))) {
                // The extension is the text after the last dot, e.g. "clip.mp4" gives "mp4",
                // searched for inside the list string; the query asks the storage service for a
                // 200 by 200 JPEG frame.
                picPath = picPath + "?x-oss-process=video/snapshot,t_0000,f_jpg,w_200,h_200,m_fast";
            }
            Utils.showPicture(context, picPath, viewHolder.imageFile);
        }
        // Handlers are set on every call because recycled views keep old ones, and the delete
        // handler must capture this call's position.
        viewHolder.addFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddedPicture();
                }
            }
        });
        viewHolder.deleteFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                removePicture(position);
            }
        });
        return view;
    }

    /**
     * An empty list still needs the explicit setDefault call to get the add tile.
     */
    public void setPictureList(List<String> list) {
        for (String str : list) {
            addPicture(str);
        }
        if (list.size() == 0) {
            setDefault();
        }
    }

    public void addPicture(String picture) {
        this.pictureList.add(picture);
        setDefault();
        notifyDataSetChanged();
    }

    public void removePicture(int position) {
        this.pictureList.remove(position);
        setDefault();
        notifyDataSetChanged();
    }

    public List<String> getPictureList() {
        List<String> ret = new ArrayList<>();
        for (String str : this.pictureList) {
            if (!str.equals(DEFAULT))
                ret.add(str);
        }
        return ret;
    }

    /**
     * Same extension test as getView, run on stored strings before any host is joined; returns on
     * the first match.
     */
    public boolean isContainsVideo() {
        for (String str : this.pictureList) {
            if (!str.equals(DEFAULT))
                if ("avi, flv, mpg, mpeg, mp4, 3gp, mov, rmvb, mkv".contains(str.substring(str.lastIndexOf(".") + 1)))
                    return true;
        }
        return false;
    }

    /**
     * Example: marker plus seven pictures is eight entries; adding one makes nine, so index 0, the
     * marker, is dropped and eight pictures show with no add tile. Removing one leaves seven, so
     * the marker is prepended again.
     */
    private void setDefault() {
        if (this.pictureList.size() > 8) {
            this.pictureList.remove(0);
            return;
        }
        if (this.pictureList.contains(DEFAULT))
            return;
        List<String> list = new ArrayList<>();
        list.add(DEFAULT);
        list.addAll(this.pictureList);
        this.pictureList = list;
    }

    private class ViewHolder {
        ImageView addFile;

        ImageView deleteFile;

        ImageView imageFile;

        private ViewHolder() {
        }
    }
}
