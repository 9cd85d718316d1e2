/*
 * Inflates a layout resource looked up by name, and finds child views and animations by resource
 * name in the context's package. The layout is inflated once on first access and cached, so every
 * getView call searches the same view tree.
 */
package com.ZallaVio.UnityPlugin.Common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class LayoutUtility<TLayout extends View>
{
	private Context context = null;
	private String layoutName = null;
	private TLayout _layout = null;
	private Class<TLayout> layoutCls = null;
	
	public LayoutUtility(Context context, String layoutName, Class<TLayout> cls)
	{
		this.context = context;
		this.layoutName = layoutName;
		this.layoutCls = cls;
	}
	
	public TLayout layout()
	{
		if (this._layout == null)
		{
			int layoutID = this.context.getResources().getIdentifier(this.layoutName, "layout", this.context.getPackageName());
			// Inflated without a parent; cast throws ClassCastException if the root view is not a
			// TLayout.
			this._layout = this.layoutCls.cast(LayoutInflater.from(this.context).inflate(layoutID, null));
		}
		return this._layout;
	}
	
	public <T extends View> T getView(Class<T> cls)
	{
		// The class's simple name serves as the id name; for example, getView(Button.class) looks
		// up the id "Button".
		return this.getView(cls.getSimpleName(), cls);
	}
	
	public <T extends View> T getView(String name, Class<T> cls)
	{
		int id = this.context.getResources().getIdentifier(name, "id", this.context.getPackageName());
		// Class.cast passes null through, so a view that isn't found comes back as null rather
		// than throwing.
		return cls.cast(this.layout().findViewById(id));
	}
	
	public Animation getAnimation(String name)
	{
		int id = this.context.getResources().getIdentifier(name, "anim", this.context.getPackageName());
		return AnimationUtils.loadAnimation(this.context, id);
	}
}
