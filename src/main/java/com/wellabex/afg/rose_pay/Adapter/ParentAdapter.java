/*
 * Lays out a list whose first row is an image slider and whose remaining rows are titled
 * categories, each holding a four-column grid driven by ChildAdapter. getItemViewType and
 * getItemCount reserve position 0 for the slider, so category n sits at adapter position n+1.
 * onCreateViewHolder picks the layout from the view type, and the holder wires only the views that
 * layout contains. All category grids share one RecycledViewPool.
 */
package com.wellabex.afg.rose_pay.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.wellabex.afg.rose_pay.Model.ParentModelClass;
import com.wellabex.afg.rose_pay.Model.Slider_Model;
import com.wellabex.afg.rose_pay.R;

import java.util.ArrayList;
import java.util.List;

public class ParentAdapter extends RecyclerView.Adapter<ParentAdapter.MyViewHolder> {

    /**
     * Shared by every nested grid, so child item views that scroll out of one category can be
     * reused by another instead of being inflated again.
     */
    private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

  private final List<ParentModelClass> parentModelClass;
  private final List<Slider_Model> sliderModelList;
  private final Context context;
  private static final int TYPE_SLIDER = 0;
  private static final int TYPE_PARENT = 1;

  public ParentAdapter(Context context, List<ParentModelClass>parentModels, List<Slider_Model> sliderModels){

    this.context = context;
    this.parentModelClass = parentModels;
    this.sliderModelList = sliderModels;
  }


  @NonNull
  @Override
  public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

      LayoutInflater inflater =LayoutInflater.from(context);
      if (viewType == TYPE_SLIDER){
        View v = inflater.inflate(R.layout.item_slider,parent,false);
        return new MyViewHolder(v,TYPE_SLIDER);
      }else{
        View v = inflater.inflate(R.layout.item_category,parent,false);
        return new MyViewHolder(v,TYPE_PARENT);
      }

  }

  @Override
  public int getItemViewType(int position){
    // Position 0 is always the slider; every other position is a category.
    if (position == 0){
      return TYPE_SLIDER;
    }else{
      return TYPE_PARENT;
    }
  }

  @Override
  public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
     // Branches on the type stored in the holder, which matches getItemViewType because the holder
     // was created for that type.
     if (holder.viewType == TYPE_SLIDER) {
          ArrayList<SlideModel> images = new ArrayList<>();


         // A null or empty slider list still yields one slide with the bundled banner. Any entry
         // with a null or empty URL falls back to the same banner, so the slider never receives an
         // empty list.
         if (sliderModelList != null && !sliderModelList.isEmpty()) {
             for (com.wellabex.afg.rose_pay.Model.Slider_Model slider : sliderModelList) {
                 String url = slider.getImg_url();
                 if (url != null && !url.isEmpty()) {
                     images.add(new SlideModel(url, ScaleTypes.FIT));
                 } else {
                     images.add(new SlideModel(R.drawable.baner, ScaleTypes.FIT));
                 }
             }
         } else {
             images.add(new SlideModel(R.drawable.baner, ScaleTypes.FIT));
         }
         holder.imageSlider.setImageList(images);
     } else {
         // Subtracts one for the slider row, so adapter position 1 reads category 0.
         ParentModelClass pmc = parentModelClass.get(position -1);
         holder.name.setText(pmc.getTitle());
         // A new ChildAdapter is created on every bind, replacing whatever the recycled grid
         // showed before.
         ChildAdapter childAdapter = new ChildAdapter(context,pmc.getChildModelClassList());
         holder.recyclerView.setAdapter(childAdapter);
     }

  }

  @Override
  public int getItemCount() {
      // A null category list still counts the slider row. Otherwise the count is one row per
      // category plus the slider.
      if (parentModelClass == null){
        return 1 ;
      }else {
        return parentModelClass.size()+1;
      }

  }

  /**
   * Declared inner (non-static) so it can reach viewPool and the type constants of its adapter.
   */
  class  MyViewHolder extends  RecyclerView.ViewHolder{

    TextView name;
    RecyclerView recyclerView;
    ImageSlider imageSlider;
      int viewType ;


      public MyViewHolder(@NonNull View itemView,int viewType) {
          super(itemView);
          this.viewType = viewType;
          // Only category holders set name and recyclerView. Slider holders set only imageSlider,
          // leaving the other two null.
          if (viewType == TYPE_PARENT){
              name = itemView.findViewById(R.id.title_flags);
              recyclerView = itemView.findViewById(R.id.rvItems);
              GridLayoutManager lm = new GridLayoutManager(itemView.getContext(), 4);
              recyclerView.setLayoutManager(lm);
              recyclerView.setRecycledViewPool(viewPool);
          }else{
              imageSlider = itemView.findViewById(R.id.image_slider);
          }

      }
  }
}
