/*
 * Grid of colour swatches whose item clicks are routed by position. Cells below the painting
 * manager's colour count select or delete a swatch, the next cell adds the colour read from the
 * attached ColorPickerQuare, and the cell after that toggles delete mode. Results go out through
 * ColorSwatchSelectListener, and the adapter's state is switched and refreshed to match the mode.
 */
package com.obtatec.sketchtree.colorpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zy.pxnodes.PXPaintingManager;

public class ColorSwatchGridView extends GridView{
	/**
	 * True while delete mode is on. The cell after the add cell toggles it; adding a colour or
	 * tapping a default swatch clears it.
	 */
	private boolean _deleteColorState = false;
	private ColorSwatchAdaptor mAdaptor = null;
	private ColorSwatchSelectListener listener = null;
	private ColorPickerQuare mColorPickerSquare = null;
	public ColorSwatchGridView(Context context) {
		super(context);
		init();
	}
	public ColorSwatchGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ColorSwatchGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@TargetApi(21)
	public ColorSwatchGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
				
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//default colors
				
				if(position<PXPaintingManager.colors().size())
				{
					if(_deleteColorState)
					{
						//must not be default color
						if(position>=PXPaintingManager.defaultColorCount())
						{
							if(listener != null)
							{
								listener.deleteSwatColorAtIndex(position);
							}
							if(mAdaptor != null)
							{
								mAdaptor.notifyDataSetChanged();
							}
							
						}
						else
						{
							_deleteColorState = false;
							if(mAdaptor != null)
							{
								mAdaptor.setState(0);
								mAdaptor.notifyDataSetChanged();
							}
							if(listener != null)
							{
								listener.selectSwatchAtIndex(position);
							}
						}
					}
					else
					{
						if(listener != null)
						{
							listener.selectSwatchAtIndex(position);
						}
					}
					
				}//add button
				else if(position == PXPaintingManager.colors().size())
				{
					if(_deleteColorState)
					{
						_deleteColorState = false;
						
						if(mAdaptor != null)
						{
							// normal state
							mAdaptor.setState(0);
							mAdaptor.notifyDataSetChanged();
						}
					}
					// Nothing is added unless a picker square has been set through
					// setColorPickerSquare.
					if(mColorPickerSquare != null)
					{
						int color = mColorPickerSquare.getColor();
						if(listener != null)
						{
							listener.addSwatchColor(color);
						}
						if(mAdaptor != null)
						{
							mAdaptor.notifyDataSetChanged();
						}
						
					}
					
				}//delete button
				else if(position == PXPaintingManager.colors().size()+1)
				{
					_deleteColorState = !_deleteColorState;
					if(mAdaptor != null)
					{
						if(_deleteColorState)
						{
							// delete state
							mAdaptor.setState(2);
						}
						else
						{
							// normal state
							mAdaptor.setState(0);
						}
						mAdaptor.notifyDataSetChanged();
					}
				}
				
				
			}
		});
	}
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The cast throws ClassCastException for a non-null adapter of any other type, and it
		// keeps the reference that the click handler refreshes.
		mAdaptor = (ColorSwatchAdaptor)adapter;
		super.setAdapter(adapter);
	}
	
	public interface ColorSwatchSelectListener
	{
		void selectSwatchAtIndex(int position);
		void addSwatchColor(int color);
		void deleteSwatColorAtIndex(int index);
	}
	
	public void setColorPickerSquare(ColorPickerQuare colorPickerSquare)
	{
		mColorPickerSquare = colorPickerSquare;
	}
	
	public void setColorSelectListener(ColorSwatchSelectListener listener)
	{
		this.listener = listener;
	}
	
	
	
}
