/*
 * Shows thumbnails from a shared LinkedList of UpLoadImage items. The last item is flagged as the
 * jia entry and gets no delete button. Each other item's delete button opens a confirmation
 * dialog. Confirming removes that item from the list and refreshes the view.
 */
package com.seldevo.zshy.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldevo.zshy.R;
import com.seldevo.zshy.frame.act.domain.UpLoadImage;

import java.util.LinkedList;

public class UpLoadImageAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private LinkedList<UpLoadImage> ulis;
    private LayoutInflater inflater;

    public UpLoadImageAdapter(Context context, LinkedList<UpLoadImage> ulis) {
        this.ulis = ulis;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return ulis.size();
    }

    @Override
    public Object getItem(int i) {
        return ulis.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call and nothing is recycled, so the flag, listener and
        // tag are set again on each bind.
        view = inflater.inflate(R.layout.up_load_image_item, null);
        UpLoadImage uli = ulis.get(position);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        // The flag is rewritten on every bind, so after a deletion whichever item is now last
        // becomes the jia entry.
        if (position ==ulis.size()-1) {
            uli.setJia(true);
            //不显示Image_item上面的删除键
            iv_delete.setVisibility(View.GONE);
        } else {
            uli.setJia(false);
            iv_delete.setOnClickListener(this);
            // The tag links the button to its item, so onClick finds the image without needing a
            // position.
            iv_delete.setTag(uli);
        }
        ImageView iv_upload_image = (ImageView) view.findViewById(R.id.iv_upload_image);
        iv_upload_image.setAdjustViewBounds(true);
        iv_upload_image.setImageBitmap(uli.getUliSuoLueTu());
        iv_upload_image.setTag(uli);
        return view;
    }

    @Override
    public void onClick(View view) {
        final UpLoadImage image = (UpLoadImage) view.getTag();
        switch (view.getId()) {
            case R.id.iv_delete:
                // The positive button, labeled cancel, has no listener and only closes the dialog.
                // The negative button, labeled delete, runs the removal.
                Dialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("您确定删除该图片吗？")
                        .setPositiveButton("取消", null)
                        .setNegativeButton("删除", new MyOnclickListener(image))
                        .create();
                dialog.show();
                break;
        }
    }
    private class MyOnclickListener implements DialogInterface.OnClickListener {
        private UpLoadImage image;

        public MyOnclickListener(UpLoadImage image) {
            this.image = image;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Removes by object, which takes out the first element equal to the tagged image.
            ulis.remove(image);
            UpLoadImageAdapter.this.notifyDataSetChanged();
            dialogInterface.dismiss();
        }
    }
}
