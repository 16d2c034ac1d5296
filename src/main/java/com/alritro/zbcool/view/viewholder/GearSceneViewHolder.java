/*
 * Binds a gear scene into a list cell: it loads the scene icon into the image view and shows the
 * scene name as the title. The cell is tagged with the scene so the shared click listener can tell
 * which scene was tapped.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.GearScene;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.vendor.BaseBirdmanRequest;

public class GearSceneViewHolder extends BaseViewHolder {

    public ImageView imageIv;
    public TextView titleTv;


    public GearSceneViewHolder(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.item_gear_scene, null));
        imageIv = (ImageView) itemView.findViewById(R.id.image_iv);
        titleTv = (TextView) itemView.findViewById(R.id.title_tv);
        itemView.setOnClickListener(listener);
    }

    @Override
    public void bindData(IBean data) {
        // bindData expects a GearScene; any other IBean fails this cast.
        GearScene scene = (GearScene) data;
        itemView.setTag(scene);
        Birdman.load(new BaseBirdmanRequest(scene.scene_icon, imageIv), null);
        titleTv.setText(scene.scene_name);
    }
}
