/*
 * Displays an avatar image with a second layer image on top, and overlays it with tappable group
 * buttons and region outlines that follow the image as it is panned and zoomed. An
 * AvatarDataSource supplies the elements and regions: refresh rebuilds one button per element and
 * one RegionView per region, then marks the layout dirty. On the next measure pass, overlapping
 * buttons are merged into layout groups, and every group and region is mapped from image space to
 * view space using the image origin, offset and scale. Group clicks and selection changes are
 * forwarded to the registered group listeners.
 */
package com.brivitra.clinical.avatar.views;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import app.avatar.core.icons.IconDimens;
import app.avatar.core.icons.IconIds;
import app.avatar.icons.ResourceIntIdsExtra;
import app.avatar.model.AvatarPlacement;
import app.avatar.model.parts.AvatarElement;
import app.avatar.model.parts.AvatarLayer;
import app.avatar.model.parts.AvatarVariant;
import app.avatar.model.parts.AvatarViewListener;
import avatar.layout.LayoutGroup;
import avatar.layout.LinearLayoutGroup;

import com.brivitra.haiku.android.mediacapture.ScalableImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AvatarLayout extends FrameLayout implements AvatarViewListener, AvatarGroupListener, AvatarLayoutGroup {

   /**
    * Callback for layoutElements, which stores the total number of buttons through setCount before
    * any onElement call, so getCount is already valid inside onElement.
    */
   public static abstract class AvatarLayoutListener {

	   private int count;

	   public final int       getCount() { return count; }

	   public void            setCount(int count) { this.count = count; }

      /**
       * Called once per top-level button, in order, with its position in the visited list.
       */
      public abstract void   onElement(AvatarGroupButton avatar, int index);
      public void            onFinished() {}
   }

   private LayoutTransition transition;

   private float          avatarScale = 1.0f;
   /**
    * Set by requestLayoutUpdate and cleared by onMeasure; while true, the next measure pass throws
    * away the current groups and builds them again.
    */
   private boolean        layoutDirty = false;
   private boolean        preventScrollOutsideOfBounds = false;
   private View 			placeholderView;
   private int            iconWidth, iconHeight;
   private AvatarDataSource adapter;

   private ScalableImageView primaryImage;
   private ScalableImageView secondaryImage;

   /**
    * One button per adapter element; the source from which the groups are built.
    */
   private List<AvatarGroupButton> layoutAvatars = new ArrayList<AvatarGroupButton>(); // Maintains information about the layout
   /**
    * Views added through onViewAttached; all of them are removed each time the groups are rebuilt.
    */
   private List<AvatarGroupButton> attachedAvatars = new ArrayList<AvatarGroupButton>();
   private List<LayoutGroup> layoutGroups = new ArrayList<LayoutGroup>();
   private List<RegionView> regionViews = new ArrayList<RegionView>();

   private List<AvatarGroupListener> groupListeners = new ArrayList<AvatarGroupListener>();
   /**
    * Image origin measured from the primary image's left/top, in view pixels; shared by both
    * images and reread after every scale change.
    */
   private PointF offset = new PointF();
   private Class<? extends LayoutGroup> layoutGroupStyle = LinearLayoutGroup.class;
   private final Rect contentInsets = new Rect();
   
   private AvatarVariant avatar;
	private AvatarLayer layer;
   
   /**
    * Reused by getAvatarBounds, so every caller gets the same instance and later calls change it.
    */
   RectF avatarBounds = new RectF(0,0,0,0);

   public AvatarLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   /**
    * Every avatar view is sized to the current icon size at the moment it is added; changing the
    * icon size later does not resize views already added.
    */
   private void addAvatarView(AvatarGroupButton avatarView, List<AvatarGroupButton> listToAddTo) {
      listToAddTo.add(avatarView);
      final LayoutParams params = new LayoutParams(getIconWidth(), getIconHeight());
      addView(avatarView, params);
   }

   @SuppressLint("ObjectAnimatorBinding")
   private void init(Context context) {
      // Inflates the child layout into this view; the two image views must be in it, since almost
      // every method reads primaryImage's drawable or position.
      View root = LayoutInflater.from(context).inflate(
            ResourceIntIdsExtra.secondId, this);

      primaryImage = (ScalableImageView)root.findViewById(IconIds.primaryAvatarId);
      secondaryImage = (ScalableImageView)root.findViewById(IconIds.layerAvatarId);

      Resources res = context.getResources();
      setIconSize(
            (int)res.getDimension(IconDimens.iconWidth), 
            (int)res.getDimension(IconDimens.iconHeight));

      placeholderView = new View(getContext());

      transition = new LayoutTransition();
      
      // Change animations run for 120 ms with no start delay, so neighbours move at once when
      // buttons are added or removed.
      transition.setDuration(120);
      transition.setStartDelay(LayoutTransition.APPEARING, 0);
      transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);      
      transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
      

      PropertyValuesHolder left = PropertyValuesHolder.ofInt("left", 0, 1);
      PropertyValuesHolder top = PropertyValuesHolder.ofInt("top", 0, 1);
      PropertyValuesHolder right = PropertyValuesHolder.ofInt("right", 0, 1);
      PropertyValuesHolder bottom = PropertyValuesHolder.ofInt("bottom", 0, 1);
      PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);

      AccelerateDecelerateInterpolator interp = new AccelerateDecelerateInterpolator();

      // One animator moves the bounds and fades alpha; the CHANGE types get clones because each
      // transition type needs its own animator instance.
      ObjectAnimator animOut = ObjectAnimator.ofPropertyValuesHolder((Object) null, left, top, right, bottom,
            alpha);
      animOut.setInterpolator(interp);

      transition.setAnimator(LayoutTransition.CHANGING, animOut);
      transition.setAnimator(LayoutTransition.CHANGE_APPEARING, animOut.clone());
      transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, animOut.clone());

      // Only neighbours' moves are animated; views that appear or disappear change immediately.
      transition.disableTransitionType(LayoutTransition.APPEARING);
      transition.disableTransitionType(LayoutTransition.DISAPPEARING);

      setOffset(0, 0);
      setAvatarScale(1.0f);
      // Turning off clipping lets buttons, badges and merged groups draw beyond this view's bounds
      // and padding.
      setClipChildren(false);
      setClipToPadding(false);      
   }

   /**
    * Detaches the listener before removing each view, then empties the list, so removed buttons
    * stop calling back into this layout.
    */
   private void removeAllAvatars(List<AvatarGroupButton> avatarViews) {
      for (AvatarGroupButton button : avatarViews) {
         button.setListener(null);
         removeView(button);
      }
      avatarViews.clear();
   }

   private void removeAvatar(AvatarGroupButton avatarView, List<AvatarGroupButton> listToRemoveFrom) {
      avatarView.setListener(null);
      listToRemoveFrom.remove(avatarView);
      removeView(avatarView);
   }
   
   
   public void setContentInsets(int left, int top, int right, int bottom) {
   	this.contentInsets.left = left;
   	this.contentInsets.top = top;
   	this.contentInsets.right = right;
   	this.contentInsets.bottom = bottom;
   }

   /**
    * Sets the dimensions of the avatar icons.
    * @param width The width, in pixels
    * @param height The height, in pixels.
    */
   public void setIconSize(int width, int height) {
      iconWidth = width;
      iconHeight = height;
      // Not animated: the icon size only matters when buttons are rebuilt, and this marks the
      // layout dirty so that happens on the next measure.
      requestLayoutUpdate(false);
   }

   /**
    * Converts a point on the image of the avatar to proportion units; e.g. a 
    * point (0,0) corresponds to the top left corner regardless of the actual 
    * image size, and arbitrary points on the image map to positions on the 
    * interval [0,1] along the corresponding axes. 
    * @param x X position in the pixel space of the avatar
    * @param y Y position in the pixel space of the avatar
    */
   public PointF toDrawableFraction(int x, int y) {
   	// Divides by the drawable's intrinsic size, so it ignores the current scale and offset; e.g.
   	// (50,25) on a 200x100 image gives (0.25,0.25).
   	return new PointF((float)x / (float)this.primaryImage.getDrawable().getIntrinsicWidth(), (float)y / (float)this.primaryImage.getDrawable().getIntrinsicHeight());
   }
   
   
   /**
    * Maps intrinsic image pixels to view pixels using the current bounds; e.g. with intrinsic
    * width 200, bounds width 400 and left 10, x=50 becomes 50*2+10=110.
    */
   public Point toViewPoint(int x, int y) {
   	RectF avatarBounds = this.getAvatarBounds();
   	float fx = (float)x * (avatarBounds.width() / this.primaryImage.getDrawable().getIntrinsicWidth());
	   float fy = (float)y * (avatarBounds.height() / this.primaryImage.getDrawable().getIntrinsicHeight());
   	return new Point((int)(fx + avatarBounds.left), (int)(fy + avatarBounds.top));
   }
   
   /**
    * Takes a point in view space and converts it back to image coordinates.
    */
   public Point toImagePoint(int x, int y) {
   	// Inverse of toViewPoint; with the same numbers, x=110 gives (110-10)*(200/400)=50. The result
   	// is truncated toward zero.
   	RectF bounds = this.getAvatarBounds();
   	float dx = (float)x - bounds.left;
   	float dy = (float)y - bounds.top;
   	float fx = dx * (this.primaryImage.getDrawable().getIntrinsicWidth() / bounds.width());
   	float fy = dy * (this.primaryImage.getDrawable().getIntrinsicHeight() / bounds.height());
   	return new Point((int)fx, (int)fy);
   }      
   

   @Override
   public void onViewAttached(AvatarGroupButton View) {
      addAvatarView(View, attachedAvatars);
   }

   @Override
   public void onGroupChanged(AvatarGroupButton onButton) {
      // A null button leaves no group selected, which is how clearGroupSelection works.
      LayoutGroup avatarGroup = onButton != null ? onButton.getLayoutGroup() : null;
      for (LayoutGroup group : layoutGroups)
         group.setSelected(group == avatarGroup);
   }

   @Override
   public AvatarGroupButton findGroupFor(AvatarPlacement element) {
      // Linear search over every group's top-level buttons, matched with equals; returns the first
      // match, or null if no button holds the placement.
      for (LayoutGroup group : layoutGroups) {
         for (AvatarGroupButton button : group.getTopLevelAvatars()) {
            for (AvatarPlacement el : button.getElements()) {
               if (el.equals(element))
                  return button;
            }
         }
      }

      return null;
   }

   @Override
   public void onViewSelectionChanged(AvatarGroupButton onButton,
         List<AvatarGroupButton> children) {

      // Disabled buttons stay visible but dimmed to a quarter opacity.
      onButton.setAlpha(onButton.isEnabled() ? 1.0f : 0.25f);

      // Subtract the layout padding from the button's margins.
      MarginLayoutParams button_params = (MarginLayoutParams) onButton.getLayoutParams();
      button_params.leftMargin -= getPaddingLeft();
      button_params.topMargin -= getPaddingTop();
      onButton.setLayoutParams(button_params);

      if (children != null) {
         for (AvatarGroupButton child : children) {

            // Children start invisible and are stacked on the button's adjusted margins, so they
            // can later animate out from the button's position.
            child.setAlpha(0.0f);

            MarginLayoutParams child_params = (MarginLayoutParams) child.getLayoutParams();
            child_params.leftMargin = button_params.leftMargin;
            child_params.topMargin = button_params.topMargin;
            child.setLayoutParams(child_params);
         }
      }
   }

   @Override
   public void onViewDetached(AvatarGroupButton View) {
      removeAvatar(View, attachedAvatars);
   }

   public void addGroupListener(AvatarGroupListener listener) {
      groupListeners.add(listener);
   }

   public AvatarDataSource getAdapter() {
      return adapter;
   }

   public final AvatarVariant getAvatar() {
		return avatar;
	}
   
   /**
    * Return the bounds of the avatar image in current view coordinate space.
    */
   public RectF getAvatarBounds() {
   	// Origin is offset plus the image's position inside this view; width and height are the
   	// laid-out image size multiplied by the current scale.
   	avatarBounds.left = getAvatarOriginX();
   	avatarBounds.top = getAvatarOriginY();
   	avatarBounds.right = getAvatarOriginX() + (this.primaryImage.getWidth() * this.avatarScale);
   	avatarBounds.bottom = getAvatarOriginY() + (this.primaryImage.getHeight() * this.avatarScale);
   	return avatarBounds;
   }

   public float getAvatarOriginX() {
      return offset.x + primaryImage.getLeft();
   } 

   public float getAvatarOriginY() {
      return offset.y + primaryImage.getTop();
   }   

   public float getAvatarScale() {
      return avatarScale;
   }

   public int getContentInsetBottom() {
   	return this.contentInsets.bottom;
   }

   public int getContentInsetLeft() {
   	return this.contentInsets.left;
   }   

   public int getContentInsetRight() {
   	return this.contentInsets.right;
   }   

   public int getContentInsetTop() {
   	return this.contentInsets.top;
   }   

   public int getIconHeight() {
      return iconHeight;
   }

   public int getIconWidth() {
      return iconWidth;
   }   
   
   public final AvatarLayer getLayer() {
		return layer;
	}

   public Class<? extends LayoutGroup> getLayoutGroupStyle() {
      return layoutGroupStyle;
   }

   public boolean getPreventScrollOutsideOfBounds() {
      return preventScrollOutsideOfBounds;
   }

   public void layoutElements(AvatarLayoutListener listener) {
      layoutElements(listener, null);
   }

   /**
    * Gathers the top-level buttons of all current groups, so it reflects the groups from the last
    * measure pass; with no comparator, buttons come in group order.
    */
   public void layoutElements(AvatarLayoutListener listener,
			Comparator<AvatarGroupButton> comparator) {

      List<AvatarGroupButton> allButtons = new ArrayList<AvatarGroupButton>();

      for (LayoutGroup group : layoutGroups)
         allButtons.addAll(group.getTopLevelAvatars());

      if (comparator != null)
         Collections.sort(allButtons, comparator);

      listener.setCount(allButtons.size());

      for (int i = 0; i < allButtons.size(); i++)
         listener.onElement(allButtons.get(i), i);

      // Runs even when there are no buttons, after setCount(0).
      listener.onFinished();
   }

   public void clearGroupSelection() {
      onGroupChanged(null);
   }

   @Override
   public void onAvatarGroupChanged(AvatarGroupButton onButton) {
      for (AvatarGroupListener listener : groupListeners) {
         listener.onAvatarGroupChanged(onButton);
      }
   }

   public void remeasure() {

      // Forces a measure and layout at the current size without waiting for the next frame.
      measureAndLayout(
            MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
   }

   public void measureAndLayout(int widthMeasureSpec, int heightMeasureSpec) {
      measure(widthMeasureSpec, heightMeasureSpec);
      layout(getLeft(), getTop(), getRight(), getBottom());
   }

   public AvatarElement getElementAt(int x, int y) {
      return findNearestElement(x, y, false);
   }

   /**
    * Picks the hit element whose centre is closest to the point in image space, by squared
    * distance. For example, with centres (10,10) and (20,20) and the point (12,12), the squared
    * distances are 8 and 128, so the first wins. Ties keep the element seen first, and
    * getElementsAt orders elements by descending velId. Returns null when nothing is hit or every
    * hit is non-custom and standard parts are excluded.
    */
   public AvatarElement findNearestElement(int x, int y, boolean includeStandardParts) {

      List<AvatarElement> selectedElements = getElementsAt(x, y);
      Point imagePoint = toImagePoint(x, y);

      AvatarElement minDistElement = null;
      float minDistSq = Float.MAX_VALUE;

      for (AvatarElement element : selectedElements) {

         if (!element.isCustom() && !includeStandardParts)
            continue;

         PointF center = element.getCenter();
         float dx = center.x - imagePoint.x;
         float dy = center.y - imagePoint.y;

         float distSq = dx * dx + dy * dy;

         if (distSq < minDistSq) {
            minDistElement = element;
            minDistSq = distSq;
         }
      }

      return minDistElement;
   }

   public List<AvatarElement> getElementsAt(int x, int y) {

      // Needs setAvatar to have been called, because it reads the elements of the current layer.
      List<AvatarElement> result = new ArrayList<AvatarElement>();

      Point imagePoint = toImagePoint(x, y);

      for (AvatarElement element : layer.getElements()) {
         if (element.containsPoint((int)imagePoint.x, (int)imagePoint.y)) {
            result.add(element);
         }
      }

      // Sorted by descending velId (e.g. ids 3 and 7 come out as 7, 3), computed by subtraction.
      Collections.sort(result, new Comparator<AvatarElement>() {
         public int compare(AvatarElement lhs, AvatarElement rhs) {
            return rhs.getVelId() - lhs.getVelId();
         };
      });

      return result;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

      // Measure the image
      measureChild(primaryImage, widthMeasureSpec, heightMeasureSpec);

      // Position the image within the padding rect
      float[] imageSize = new float[] { primaryImage.getMeasuredWidth(),
            primaryImage.getMeasuredHeight() };
      // Uses only the size part of each spec, so the centring below assumes the spec size is the
      // size this view ends up with.
      float[] viewSize = new float[] { MeasureSpec.getSize(widthMeasureSpec),
            MeasureSpec.getSize(heightMeasureSpec) };

      // Calculate the pixel-space position of the image, and of the group
      // overlays.
      float[] originPx = {
            (viewSize[0] - getPaddingLeft() - getPaddingRight() - imageSize[0]) / 2 + getPaddingLeft(),
            (viewSize[1] - getPaddingTop() - getPaddingBottom() - imageSize[1]) / 2 + getPaddingTop(),            
      };

      // Handle any scrolling by the user that is outside of the image's boundaries
      if (getPreventScrollOutsideOfBounds()) {
      	// Compute how much the scaled image exceeds its unscaled width/height
      	float scaledWidth = imageSize[0] * this.avatarScale;
      	float scaledHeight = imageSize[1] * this.avatarScale;

      	// For example, a 300-pixel image at scale 2 overflows by 300, so offset.x is clamped to
      	// the range [-300 - right inset, left inset].
      	float right = scaledWidth - imageSize[0];
      	float bottom = scaledHeight - imageSize[1];		
      	
      	if ((offset.x < -right - getContentInsetRight())) {
      		offset.x = -right - getContentInsetRight();
      	} else if (offset.x > getContentInsetLeft()) {
      		offset.x = getContentInsetLeft();
      	}
      	if ((offset.y < -bottom - getContentInsetBottom())) {
      		offset.y = -bottom - getContentInsetBottom();
      	} else if (offset.y > getContentInsetTop()) {
      		offset.y = getContentInsetTop();            	
      	}            	
      	// Apply the offset to the image
      	primaryImage.setOrigin(offset.x, offset.y);
      	secondaryImage.setOrigin(offset.x, offset.y);
      }

      // Intrinsic drawable size, used below to turn image pixels into view pixels.
      float[] originDrawable = { primaryImage.getDrawable().getIntrinsicWidth(),
            primaryImage.getDrawable().getIntrinsicHeight() };

      // Point: the upper left corner of the avatar in pixel coordinates.
      PointF origin = new PointF(originPx[0] + offset.x, originPx[1] + offset.y);

      // View pixels per image pixel; e.g. measured width 300, intrinsic width 150 and scale 2 give
      // 4.
      PointF scale = new PointF(imageSize[0] / originDrawable[0] * this.avatarScale,
            imageSize[1] / originDrawable[1] * this.avatarScale);

      if (layoutDirty) {

         layoutDirty = false;

         if (getLayoutTransition() != null) {
				// Add and remove the placeholder view to trigger the layout
				// transition.
				addView(placeholderView);
				removeView(placeholderView);
			}

         removeAllAvatars(attachedAvatars);

         layoutGroups.clear();

         // Initialize all of the layout groups
         for (AvatarGroupButton avatarView : layoutAvatars) {
            LayoutGroup group;
            try {
               // The group style must have a public no-argument constructor; any reflection
               // failure is rethrown as IllegalStateException.
               group = getLayoutGroupStyle().newInstance();
            } catch (Exception e) {
               throw new IllegalStateException(
                     "LayoutGroup subclass must have empty constructor!");
            }

            // Each button starts in its own group, with the current transform, so that overlaps
            // can be tested in view space.
            group.setTransform(origin, scale);
            group.setListener(this);
            group.addAvatar(avatarView);

            layoutGroups.add(group);
         }

         // Process all layout groups, and merge any which have collisions.
         boolean changed = true;

         // After each merge, the scan starts over because the list indices have shifted; it stops
         // once no pair overlaps. Each merge removes one group, so it always ends.
         while (changed) {

            changed = false;
            for (int i = 0; i < layoutGroups.size() && !changed; i++) {

               LayoutGroup groupother = layoutGroups.get(i);

               for (int j = i + 1; j < layoutGroups.size(); j++) {

                  LayoutGroup source = layoutGroups.get(j);

                  if (!groupother.overlaps(source)) continue;

                  // The two sources are cleared once their buttons are in the merged group.
                  LayoutGroup target = LayoutGroup.mergeLayouts(
                        groupother, source, layoutGroupStyle);

                  groupother.clear();
                  source.clear();

                  // Removing j before i keeps index i valid, since j is always greater than i; the
                  // merged group goes to the front and is checked again on the next pass.
                  layoutGroups.remove(j);
                  layoutGroups.remove(i);
                  layoutGroups.add(0, target);

                  changed = true;
                  break;
               }
            }            
         }
      }

      // Runs on every measure, not only when dirty, so panning and zooming move the existing
      // groups without regrouping them.
      for (LayoutGroup group : layoutGroups) {
         group.setTransform(origin, scale);
         group.layoutAvatars();
      }

      // Set bounds of regions
      for (RegionView regionView : regionViews) {
         // Regions fill the area inside the padding, so their translation is the image origin
         // minus the padding.
         regionView.setTranslation(origin.x - getPaddingLeft(),
               origin.y - getPaddingTop());
         regionView.setScale(scale.x, scale.y);
      }

      // Runs last so the FrameLayout measures every child, including buttons and regions added
      // above.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   /**
    * Regions first, then buttons; both stay empty if there is no adapter.
    */
   public void refresh() { 
      rebuildRegions();
      rebuildAvatars(); 
   }

   public void rebuildRegions() {
      for (RegionView regionView : regionViews)
         removeView(regionView);

      regionViews.clear();

      // Old regions are removed even when the adapter is null, so clearing the adapter clears the
      // overlay.
      if (adapter == null) return;

      float width = primaryImage.getDrawable().getIntrinsicWidth();
      float height = primaryImage.getDrawable().getIntrinsicHeight();

      // Loops over getSize, skipping null regions; each region is scaled from the image's
      // intrinsic size.
      for (int i = 0; i < adapter.getSize(); i++) {

         AvatarElement region = adapter.getRegion(i);

         if (region != null) {

            RegionView regionView = new RegionView(getContext(), region, width,
                  height);

            // The adapter fills in the fill and stroke paints for each region.
            adapter.drawRegion(regionView.getRegion(), i,
                  regionView.getFillPaint(), regionView.getStrokePaint());

            regionViews.add(regionView);

            addView(regionView, new LayoutParams(
                  LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
         }
      }
   }

   public void rebuildAvatars() {
      removeAllAvatars(layoutAvatars);

      if (adapter == null) return;

      final Matrix transform = new Matrix();
      transform.setRotate(45.0f);

      Collections.sort(layoutAvatars, new Comparator<AvatarGroupButton>() {
         @Override
         public int compare(AvatarGroupButton lhs, AvatarGroupButton rhs) {

            AvatarElement element1 = lhs.getPrimaryElement() != null ? lhs
                  .getPrimaryElement().getElement() : null;
            AvatarElement element2 = rhs.getPrimaryElement() != null ? rhs
                  .getPrimaryElement().getElement() : null;

            if (element1 == null || element2 == null)
               return 0;

            float[] pt1 = new float[] { element1.getCenter().x,
                  element1.getCenter().y };
            float[] pt2 = new float[] { element2.getCenter().x,
                  element2.getCenter().y };

            transform.mapPoints(pt1);
            transform.mapPoints(pt2);

            return (int) (pt2[0] - pt1[0]);
         }
      });

      // One button per adapter element, counted by getCount, which may differ from the region
      // count.
      for (int i = 0; i < adapter.getCount(); i++)
         addAvatarView(new AvatarGroupButton(getContext(),
               adapter.getElement(i), this), layoutAvatars);

      // Regrouping waits for the next measure; this only marks the layout dirty.
      requestLayoutUpdate(false);
   }

   public void setAdapter(AvatarDataSource adapter) {

      // Clears the old adapter's back-reference so it no longer points here.
      if (this.adapter != null)
         this.adapter.setLayout(null);

      this.adapter = adapter;

      if (adapter != null) {

         if (adapter.getLayout() != null) {
            Log.w("AvatarLayout",
                  "Warning: AvatarLayoutAdapter already assigned to another AvatarLayout! Re-assigning.");
            // An adapter serves only one layout: the previous owner is detached, which also clears
            // and refreshes that layout.
            adapter.getLayout().setAdapter(null);
         }

         adapter.setLayout(this);
      }

      refresh();
   }

   public void setAvatarScale(float scale) {
      // Both images scale around the primary image's centre, so they stay aligned; the offset is
      // then read back from the image.
      primaryImage.scaleAround(scale, primaryImage.getWidth() / 2, primaryImage.getHeight() / 2);
      secondaryImage.scaleAround(scale, primaryImage.getWidth() / 2, primaryImage.getHeight() / 2);
      this.avatarScale = scale;
      offset.x = primaryImage.getOriginX();
      offset.y = primaryImage.getOriginY();
      this.requestLayout();
   }

   public void setLayoutGroupStyle(Class<? extends LayoutGroup> layoutGroupStyle) {
      this.layoutGroupStyle = layoutGroupStyle;
      // Regrouping with the new style is animated.
      requestAnimatedLayout();
   }

   public void setPreventScrollOutsideOfBounds(
         boolean preventScrollOutsideOfBounds) {
      this.preventScrollOutsideOfBounds = preventScrollOutsideOfBounds;

      // Only turning the clamp on requires a relayout, since onMeasure only clamps the offset when
      // it is on.
      if (preventScrollOutsideOfBounds)
         requestLayout();
   }

   @Override
   public void onAvatarGroupClicked(AvatarGroupButton avatar,
         List<? extends AvatarPlacement> elementNodes) {
      for (AvatarGroupListener listener : groupListeners) {
         listener.onAvatarGroupClicked(avatar, elementNodes);
      }
   }

   public void requestAnimatedLayout() {
      requestLayoutUpdate(true);
   }

   /**
    * Explicitly request a relayout to do measurement and position the avatar according to the current scale and offset
    * @param animate whether the layout transition is used
    */
   public void requestLayoutUpdate(boolean animate) {

      if (animate) {
         // Animated requests install the shared transition and non-animated ones remove it, so
         // this mode decides how the next rebuild looks.
         if (getLayoutTransition() != transition)
            setLayoutTransition(transition);          
      } else {
         setLayoutTransition(null);
      }

      // A request made while one is already pending only changes the transition mode and does not
      // request layout again.
      if (!layoutDirty) {
         layoutDirty = true;
         requestLayout();
      }
   }

   public void setOffset(float x, float y) {
      // x and y are in view coordinates; the offset is stored relative to the image's left/top, so
      // getAvatarOriginX afterwards returns x.
      offset.x = x - primaryImage.getLeft();
      offset.y = y - primaryImage.getTop();
      primaryImage.setOrigin(offset.x, offset.y);
      secondaryImage.setOrigin(offset.x, offset.y);
      this.requestLayout();
   }      
   
   public void scaleAround(float newScale, float x, float y) {
   	// The pivot is converted into each image's own coordinates before scaling; the offset is then
   	// taken from the primary image's new origin.
   	primaryImage.scaleAround(newScale, x - primaryImage.getLeft(), y - primaryImage.getTop());
   	secondaryImage.scaleAround(newScale, x - secondaryImage.getLeft(), y - secondaryImage.getTop());
   	this.avatarScale = newScale;
   	// Update the offset
      offset.x = primaryImage.getOriginX();
      offset.y = primaryImage.getOriginY();   	
      this.requestLayout();
   }

	public void setAvatar(AvatarVariant avatar, AvatarLayer layer) {
		// Rejects a layer that does not belong to the avatar, before any field or image is
		// changed.
		if (!avatar.hasLayer(layer))
			throw new IllegalArgumentException("The layer must belong to the avatar provided");
		
		this.avatar = avatar;
		this.layer = layer;
		primaryImage.setImageBitmap(avatar.getBitmap());
   	secondaryImage.setImageBitmap(layer.getBitmap());		
	}
}
