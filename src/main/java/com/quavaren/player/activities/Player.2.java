package com.quavaren.player.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.quavaren.player.animation.AnimCommand;
import com.quavaren.player.element.AnimatedView;
import com.quavaren.player.element.FrameState;
import com.quavaren.player.element.PanelActionListener;
import com.quavaren.player.model.Layout;
import com.quavaren.player.parcels.PhotoGalleryParceable;
import com.quavaren.player.util.Common;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.views.ViewAnimatorEx;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Player extends FragmentActivity implements View.OnTouchListener {
	
	public static Layout book;
	
	static boolean cancelled = false;
	public static boolean finished = false;
	
	static PageLayout elements;
	
	static Matrix pageMatrix3;
	static int[] pageSampleSizes;
	
	static float density = 0;
	
	static int editionId;
		
	static ViewAnimatorEx pageAnimator;
	
	ImageView leftImage;
	ImageView coverImage;	
	ImageView bottomImage;
	ImageView firstButton;
	Button backButton;
	
	private Rect visibleRect = new Rect();
				
	PageHolder audioItems;
		
	TrackedMediaPlayer mediaPlayer;
	
	int pageCount2 = 0;
	
	int audioTrack;
	
	PanelActionListener panelActionListener = new PlayerEventListener(this);
		
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPreparedListener(this);
	
	private MediaPlayer.OnCompletionListener completionListener = new MediaCompletionListener(this);
	
	private MediaPlayer.OnErrorListener errorListener = new MediaErrorListener(this);
	
	final Runnable playSoundRunnable = new PlaySoundTask(this);
	
	public static void animate(AnimCommand cmd, int keyFrame, int pageNo, int toValue, int editMode) {
		
		if (!finished && !cancelled) {
			
			AnimatedView element = elements.views[cmd.elementIndex];
							
			// Converts layout units to on-screen pixels for this page. With an X scale of 0.5,
			// density 2 and a sample size of 2 for the page, the factor is 0.5 * 2 / 2 = 0.5.
			// pageNo is 1-based, so pageNo 0 would index out of range.
			float  scaleFactor = Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X) * density
									/ (float)pageSampleSizes[pageNo - 1];
					
			AnimatorSet animObjsSet = new AnimatorSet();
			animObjsSet.setStartDelay(cmd.startDelay);
			
			List<Animator> partialAnimObjsList = new ArrayList<Animator>();
						
			BaseInterpolator interpolator;
			
			switch(cmd.interpolatorType) {
			
				case 1 : interpolator = new LinearInterpolator(); break;
				case 2 : interpolator = new DecelerateInterpolator(); break;
				case 3 : interpolator = new AccelerateInterpolator(); break;
				case 4 : interpolator = new AccelerateDecelerateInterpolator(); break;
				default : interpolator = new OvershootInterpolator();   
			}
			
			// The finished and cancelled flags can change while a command is being built, so they
			// are checked again before each step that changes views.
			if (finished || cancelled) {
				return;
			}
			
			if (cmd.showsPage) {
				showPage(pageNo, cmd.targetPage, "top");
			}
			if (null != cmd.elementSettings) {				
				elements.views[cmd.elementIndex].applySettings(cmd.elementSettings);
			}
				
			if (finished || cancelled) {
				return;
			}
									
			if (cmd.startX != cmd.endX || cmd.startY != cmd.endY) {
					
				// Translation is relative to the element's origin, so the origin and the command's
				// offsets are taken off before scaling. A startX of 300 with offset 20, origin 200
				// and factor 0.5 gives a translationX of 40.
				float sx = (float)(cmd.startX - cmd.startOffsetX - elements.views[cmd.elementIndex].getOriginX()) * scaleFactor;
				float ex = (float)(cmd.endX - cmd.endOffsetX - elements.views[cmd.elementIndex].getOriginX()) * scaleFactor;
	
				float sy = (float)(cmd.startY - cmd.startOffsetY - elements.views[cmd.elementIndex].getOriginY()) * scaleFactor;
				float ey = (float)(cmd.endY - cmd.endOffsetY - elements.views[cmd.elementIndex].getOriginY()) * scaleFactor;
					
				AnimatorSet posAnimObjsSet = new AnimatorSet();
				posAnimObjsSet.setDuration(cmd.duration);
								
				Animator posxProp = ObjectAnimator.ofFloat(element, "translationX", sx, ex);
				posxProp.setDuration(cmd.duration);
				posxProp.setInterpolator(interpolator);
																	
				Animator posyProp = ObjectAnimator.ofFloat(element, "translationY", sy, ey);
				posyProp.setDuration(cmd.duration);
				posyProp.setInterpolator(interpolator);
																		
				posAnimObjsSet.playTogether(posxProp, posyProp);
				posAnimObjsSet.setInterpolator(interpolator);
					
				partialAnimObjsList.add(posAnimObjsSet);
			}
						
			//
			// Animate the scale of the object 
			//			
			if (cmd.startScale != cmd.endScale) {
										
				AnimatorSet scaleAnimObjsSet = new AnimatorSet();				 				
				scaleAnimObjsSet.setDuration(cmd.duration);
					
				// Scale is stored as a percentage: 150 becomes a scaleX and scaleY of 1.5.
				Animator scaleXProp = ObjectAnimator.ofFloat(element, "scaleX",
						cmd.startScale/100f, cmd.endScale/100f);
					
				scaleXProp.setDuration(cmd.duration);
				scaleXProp.setInterpolator(interpolator);
					
				Animator scaleYProp = ObjectAnimator.ofFloat(element, "scaleY",						
						cmd.startScale/100f, cmd.endScale/100f);
								
				scaleYProp.setDuration(cmd.duration);
				scaleYProp.setInterpolator(interpolator);
					
				scaleAnimObjsSet.playTogether(scaleXProp, scaleYProp);
				scaleAnimObjsSet.setInterpolator(interpolator);
									
				partialAnimObjsList.add(scaleAnimObjsSet);
			}
						
			//
			// Animate the opacity
			//
			if (cmd.startOpacity != cmd.endOpacity) {
								
				AnimatorSet opacityAnimObjsSet = new AnimatorSet();				 				
				opacityAnimObjsSet.setDuration(cmd.duration);
					
				Animator opacityProp;
					
				// Integer.MAX_VALUE as the start opacity means no start is given, so the animator
				// runs from the view's current alpha to the end value.
				if (Integer.MAX_VALUE == cmd.startOpacity) {

					opacityProp = ObjectAnimator.ofFloat(element, "alpha",
							cmd.endOpacity/100f);
				} else {				
					opacityProp = ObjectAnimator.ofFloat(element, "alpha", 
							cmd.startOpacity/100f, cmd.endOpacity/100f);
				}
					
				opacityProp.setDuration(cmd.duration);
				opacityProp.setInterpolator(interpolator);
								
				opacityAnimObjsSet.play(opacityProp);
				opacityAnimObjsSet.setInterpolator(interpolator);

				partialAnimObjsList.add(opacityAnimObjsSet);
			}
			
			//
			// Animate the rotation of the object
			//
			if (cmd.startRotation != cmd.endRotation) {
										
				AnimatorSet rotAnimObjsSet = new AnimatorSet();				 				
				rotAnimObjsSet.setDuration(cmd.duration);
					
				Animator rotProp;
										
				rotProp = ObjectAnimator.ofFloat(element, "rotation", 
						cmd.startRotation, cmd.endRotation);
					
				rotProp.setDuration(cmd.duration);
				rotProp.setInterpolator(interpolator);
					
				rotAnimObjsSet.play(rotProp);
				rotAnimObjsSet.setInterpolator(interpolator);
								
				partialAnimObjsList.add(rotAnimObjsSet);
			}
						
			if (cmd.slideIndex > 0) {
								
				if (cmd.slideTarget == -1) {					
					elements.views[cmd.elementIndex].showSlide(cmd.slideIndex);
				} else {
					elements.views[cmd.elementIndex].animateSlide(cmd.slideTarget, cmd.slideIndex, cmd.slideStyle);
				}
			}

			if (cmd.push) {
					
				AnimatorSet pushAnimObjsSet = new AnimatorSet();				 				
				pushAnimObjsSet.setDuration(cmd.duration);
				
				Animator pushProp1 = ObjectAnimator.ofFloat(elements.views[cmd.elementIndex].getPushView(), "X",
						cmd.pushStartX*scaleFactor,
						cmd.pushEndX*scaleFactor);
				
				pushProp1.setDuration(cmd.duration);
				pushProp1.setInterpolator(interpolator);
							
				Animator pushProp2 = ObjectAnimator.ofFloat(elements.views[cmd.elementIndex].getPushView(), "Y",
						cmd.pushStartY*scaleFactor,
						cmd.pushEndY*scaleFactor);
				
				pushProp2.setDuration(cmd.duration);
				pushProp2.setInterpolator(interpolator);

				// The pull view moves by the negated push offsets, so the two views travel in
				// opposite directions by the same amount.
				Animator pullPropa = ObjectAnimator.ofFloat(elements.views[cmd.elementIndex].getPullView(), "X",
						-(cmd.pushStartX*scaleFactor),
						-(cmd.pushEndX*scaleFactor));

				pullPropa.setDuration(cmd.duration);
				pullPropa.setInterpolator(interpolator);
				
				Animator pullPropb = ObjectAnimator.ofFloat(elements.views[cmd.elementIndex].getPullView(), "Y",
						-(cmd.pushStartY*scaleFactor),
						-(cmd.pushEndY*scaleFactor));
								
				pullPropb.setDuration(cmd.duration);
				pullPropb.setInterpolator(interpolator);
																											
				pushAnimObjsSet.playTogether(pushProp1, pushProp2, pullPropa, pullPropb);
						
				partialAnimObjsList.add(pushAnimObjsSet);
			}
				
			//
			// A waiting command with nothing to animate still takes its duration,
			// otherwise the wait is added to the start delay
			//
			if (partialAnimObjsList.isEmpty() && cmd.waits && cmd.duration > 0) {
										
				// A waiting command with no property change still needs a running animator to take
				// up its duration, so a rotation from a value to the same value is played; the
				// element does not visibly move.
				float fromRotation;
													
				// editMode -1 is the page-flow path, where the rotation comes from the element's
				// recorded start state for this key frame; show and hide animations use the
				// toValue passed in instead.
				if (editMode == -1) {					
					fromRotation = elements.views[cmd.elementIndex].getStartState(keyFrame).rotation;
				} else {
					fromRotation = toValue;
				}
							
				Animator rotProp = ObjectAnimator.ofFloat(element, "rotation",
						fromRotation, fromRotation);
				rotProp.setDuration(cmd.duration);
																	
				partialAnimObjsList.add(rotProp);
							
			} else if (cmd.waits) {			
				// When a waiting command also animates something, the wait does not stretch those
				// animators; it is added to the start delay instead, so the element sits still for
				// the wait and then runs its changes.
				animObjsSet.setStartDelay(animObjsSet.getStartDelay() + cmd.duration);
			}

			if (finished || cancelled) {
				return;
			}
			
			if (editMode == -1) {
																				
				elements.views[cmd.elementIndex].setFrameText(keyFrame, cmd.text != null ? cmd.text.toString() : null);
				
				// An AnimatorSet with no child animators is not given to the element; a zero
				// rotation is played so that every frame still holds one animation.
				if (!partialAnimObjsList.isEmpty()) {
					animObjsSet.playTogether(partialAnimObjsList);
					animObjsSet.setDuration(cmd.duration);
					elements.views[cmd.elementIndex].prepareAnimation();

				} else {
					final Animator rotProp = ObjectAnimator.ofFloat(element, "rotation", 0, 0);
					animObjsSet.play(rotProp);
				}
																				
				elements.views[cmd.elementIndex].addAnimation(animObjsSet, cmd.frameCount);
				
				if (finished || cancelled) {
					return;
				}
										
				// The initial state is taken only from the first key frame, so later frames start
				// from wherever the previous frame left the element.
				if (elements.views[cmd.elementIndex] != null && keyFrame == 1) {
				
					elements.views[cmd.elementIndex].setInitialState(cmd.startX, cmd.endX, 
							cmd.startY, cmd.endY, 
							cmd.startScale,  
							cmd.startOpacity, 
							cmd.startRotation, 
							cmd.motionX, cmd.motionY, 
							cmd.startDelay, scaleFactor);
				}

			} else {
																
				if (!partialAnimObjsList.isEmpty()) {
					animObjsSet.playTogether(partialAnimObjsList);
					animObjsSet.setDuration(cmd.duration);

				} else {
					final Animator rotProp = ObjectAnimator.ofFloat(element, "rotation", 0, 0);
					animObjsSet.play(rotProp);
				}
				
				if (editMode == 1) {
					elements.views[cmd.elementIndex].setShowAnimation(animObjsSet);
				} else {
					elements.views[cmd.elementIndex].setHideAnimation(animObjsSet);
				}						
			}
		}
	}

	//
	// Stores the size and speed of the edition's download
	//
	static void saveDownloadStats(Player player, float sizeMb, float speedMbps) {
		
		SharedPreferences prefs = player.getSharedPreferences("Download", 0);
		
		// Stats are stored per edition, keyed by the edition id, and a later download of the same
		// edition overwrites them. A size of 12.3456 and a speed of 1.5 are stored as "12.35 MB @
		// 1.50 Mbps".
		String key = Integer.toString(editionId);
		
		prefs.edit()
			.putString(key, String.format("%.2f", Float.valueOf(sizeMb)) + " MB @ "
					+ String.format("%.2f", Float.valueOf(speedMbps)) + " Mbps")
			.commit();
	}

	static void openPhotoGallery(Player player, int elementIndex, int bookId) {
		
		// The player prepares to leave before the gallery activity starts. bookId is 1-based.
		player.prepareToLeave();
		
		PhotoGalleryParceable parceable = new PhotoGalleryParceable();
		
		final int bookIndex = bookId - 1;
		
		int count = book.sections[bookIndex].elements[elementIndex].gallery.photos.length;
		
		String[] paths = new String[count];
		String[] captions = new String[count];
		String[] titles = new String[count];
		int[] ids = new int[count];
		
		for (int i = 0; i < count; i++) {
			paths[i] = book.sections[bookIndex].elements[elementIndex].gallery.photos[i].path;
			captions[i] = book.sections[bookIndex].elements[elementIndex].gallery.photos[i].caption;
			titles[i] = book.sections[bookIndex].elements[elementIndex].gallery.photos[i].title;
			ids[i] = book.sections[bookIndex].elements[elementIndex].gallery.photos[i].id;
		}
		
		parceable.setPhotos(ids, paths, captions, titles, player.pageCount2,
				book.sections[bookIndex].elements[elementIndex].id);
		
		Intent intent = new Intent(player, PhotoGalleryFull.class);
		intent.putExtra("com.quavaren.player.PhotoGalleryElement", parceable);
		
		// Request code 1 identifies the gallery when its result returns.
		player.startActivityForResult(intent, 1);
		player.overridePendingTransition(com.landrover.officialmagazine.R.anim.slide_in_bottom,
				com.landrover.officialmagazine.R.anim.slide_out_top);
	}
		
	public static void animatePage(final List animCmds, int pageNo, final String animName) {
		
		int numCmds = animCmds.size();

		// The element index is taken from the first command, so the list must not be empty, and
		// every command in it is treated as belonging to that element.
		final int cmdId = ((AnimCommand)animCmds.get(0)).elementIndex;
		
		if (!finished && elements.hasView(cmdId)) {
						
			int animSlideIdx = -1;
			
			// Only the first command that shows a slide directly, with no slide target, decides
			// which slide the loop search uses; -1 means none.
			for (int i = 0; i < numCmds; i++) {
				
				if (((AnimCommand)animCmds.get(i)).slideIndex > 0 && 
					((AnimCommand)animCmds.get(i)).slideTarget == -1) {
					
					animSlideIdx = ((AnimCommand)animCmds.get(i)).slideIndex;
					break;
				}
			}
						
			// Animations from an earlier run are cleared first so that frames are not added twice
			// when a page is shown again.
			elements.views[cmdId].clearAnimations();
			elements.views[cmdId].setAnimationName(animName);
								
			AnimCommand cmd = null;
			
			for (int i = 0; i < numCmds; i++) {

				// Each command is copied before its defaults are filled in, so the caller's list
				// keeps its original values and can be used again for the loop.
				cmd = ((AnimCommand)animCmds.get(i)).copy();

				//
				// Fill in the command's defaults from the element's
				// end state for this frame
				//
				FrameState key = elements.views[cmdId].getEndState(i);
				
				setDefaultStartPage(cmd, key.x);
				setDefaultEndPage(cmd, key.y);
				setDefaultLeft(cmd, key.alpha);
				setDefaultTop(cmd, key.scale);
				setDefaultRight(cmd, key.rotation);
				
				applyDefaultBounds(cmd, key.motionX, key.motionY);				
			
				setDefaultBottom(cmd, key.x);
				setDefaultFallback(cmd, key.y);
				setDefaultP(cmd, key.alpha);
				setDefaultM(cmd, key.scale);
				applyDefaultRow(cmd, key.rotation);
				
				applyDefaultPosition(cmd, key.motionX, key.motionY);
				
				resetPageBounds(cmd);
				
				if (finished || cancelled) {
					return;
				}
								
				// Add the animation object
				if (i != cmd.frameCount - 1) {
										
					// On a frame other than the last, motion values are kept only when the frame
					// moves and also changes scale or rotation by more than 10, or stays in place
					// but changes scale, rotation or position relative to the element's end state;
					// otherwise they are cleared.
					boolean is3Dup = (cmd.startX != cmd.endX || cmd.startY != cmd.endY)
										? (Math.abs(cmd.startScale - cmd.endScale) > 10
												|| Math.abs(cmd.startRotation - cmd.endRotation) > 10)
										? true : false
										: ((cmd.startScale != cmd.endScale || cmd.startRotation != cmd.endRotation
												|| cmd.startX != key.x || cmd.startY != key.y)
												 ? true : false);
											
					cmd.motionX = is3Dup ? cmd.motionX : 0;
					cmd.motionY = is3Dup ? cmd.motionY : 0;
				}
				
				// Offsets only matter when the element moves along that axis, so they are zeroed
				// when the start and end on that axis are equal.
				cmd.startOffsetX = cmd.startX != cmd.endX ? cmd.startOffsetX : 0;
				cmd.endOffsetX = cmd.startX != cmd.endX ? cmd.endOffsetX : 0;
				
				cmd.startOffsetY = cmd.startY != cmd.endY ? cmd.startOffsetY : 0;
				cmd.endOffsetY = cmd.startY != cmd.endY ? cmd.endOffsetY : 0;


				//
				// Record the start and end state of this frame on the element
				//
				elements.views[cmdId].setFrameStart(cmd.startX - cmd.startOffsetX, cmd.startY - cmd.startOffsetY,
						cmd.startOpacity, cmd.startScale, cmd.startRotation,
						cmd.pushStartX, cmd.pushStartY, cmd.mask != 0, cmd.motionX, cmd.motionY);
				
				elements.views[cmdId].setFrameEnd(cmd.endX - cmd.endOffsetX, cmd.endY - cmd.endOffsetY,
						cmd.endOpacity, cmd.endScale, cmd.endRotation,
						cmd.pushEndX, cmd.pushEndY, cmd.mask != 0, cmd.motionX, cmd.motionY);

				if (!cmd.skipsAnimation) {
					animate(cmd, i+1, pageNo, 0, -1);

				} else {
					elements.views[cmdId].skipFrame(i+1);
				}
			}
			
			if (elements.views[cmdId].getId() == 89012 || 
				elements.views[cmdId].getId() == 87387 ||
				elements.views[cmdId].getId() == 87387) {
				
				final int eleId = elements.views[cmdId].getId();
				for (int i = 0; i < numCmds+1; i++) {
					
					FrameState es = elements.views[cmdId].getStartState(i);
					
					Log.d("ANIM", eleId+"."+cmdId+" START#"+i+" "+
							eleId+" x="+es.x+" y="+es.y+
							" a="+es.alpha+" z="+es.scale+
							" r="+es.rotation+
							" mx="+es.motionX+" my="+es.motionY+
							" px="+es.pivotX+" py="+es.pivotY);

					es = elements.views[cmdId].getEndState(i);
					
					Log.i("ANIM", eleId+"."+cmdId+" **END#"+i+" "+
							eleId+" x="+es.x+" y="+es.y+
							" a="+es.alpha+" z="+es.scale+
							" r="+es.rotation+
							" mx="+es.motionX+" my="+es.motionY+
							" px="+es.pivotX+" py="+es.pivotY);
				}

				Log.d("ANIM", eleId + " ******************************");

			}
						
			// When the element has a loop start, the commands after the loop frame are handed to a
			// low-priority background thread, with the loop frame's command as the start and the
			// last command as the end. Integer.MAX_VALUE from findLoopFrame means no loop frame
			// was found.
			if (elements.views[cmdId].getLoopStart() != -1) {
					
				int frameNo = elements.views[cmdId].findLoopFrame(animSlideIdx);
				
				if (frameNo != Integer.MAX_VALUE) {
										
					List newAnimCmds = new ArrayList();
					
					for (int i = frameNo + 1; i < numCmds; i++) {
						newAnimCmds.add(animCmds.get(i));
					}

					AnimCommand endFrame = cmd.copy();

					AnimCommand startFrame = ((AnimCommand)animCmds.get(frameNo)).copy();
					
					Thread newThread = new Thread(new LayoutUpdater(startFrame, endFrame, cmdId, frameNo, pageNo, newAnimCmds),
													"***createLoopAnim#" + cmd.elementIndex);
					newThread.setPriority(Thread.MIN_PRIORITY);
					newThread.start();
				}		
			}
		}
	}	
			
	public static boolean isPageViewed(int bookId, int pageIndex) {
		
		// bookId is 1-based; the section array is 0-based.
		bookId--;
		boolean isPageVisible = false;
		
		pageIndex = book.sections[bookId].indexOfPage(pageIndex);
		
		if (pageIndex != -1) {
			isPageVisible = book.sections[bookId].pages[pageIndex].viewed;		
		}
			
		return isPageVisible; 
	}

	private static Handler uiHandler;
	
	public static boolean showPage(final int bookId, final int pageNo, final String animName) {
				
		final int bookIndex = bookId-1;
		
		boolean isPageVisible = false;
		
		int pageIndex = book.sections[bookIndex].indexOfPage(pageNo);
		
		if (pageIndex != -1) {
							
			// A page is marked viewed as soon as it is in the section, even when there is no
			// animated view for it.
			book.sections[bookIndex].pages[pageIndex].viewed = true;
			
			final int animPage = elements.indexOfPage(pageNo);
			
			if (animPage != -1) {
				
				isPageVisible = true;
				
				final int curView = pageAnimator.getDisplayedChild();
				
				// Views may only be changed on the UI thread, so calls from other threads are
				// posted to the handler.
				if (!isUiThread()) {
					uiHandler.post(new ItemTextUpdater(animPage, curView, animName));
				} else {
					attachItem(animPage, curView, animName);
				}
			}
		}
				
		return isPageVisible;
	} 
		
	private boolean playMp3(int pageNo, int id, String mp3Path, boolean isDownloaded,
			boolean isLooped) {
		
		boolean isPlaying = true;
		
		if (mediaPlayer == null) {
			mediaPlayer = new TrackedMediaPlayer(this);
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
		}

		// A sound that is already playing is stopped and its item marked as not playing. When it
		// belongs to the same page, the call ends there, so a second tap on that page acts as a
		// stop.
		if (mediaPlayer.isPlaying()) {
			
			mediaPlayer.stop();
			
			int currentId = mediaPlayer.getItemId();
						
			if (currentId != -1) {
				audioItems.items[currentId].setPlaying(false);				
			}
			
			if (mediaPlayer.getPageNo() == pageNo) {
				return true;
			}
		}
		
		// When the edition is not downloaded nothing is played, yet true is still returned.
		if (isDownloaded) {
		
			String mp3PageLargePath = ResourceCache.getLargeFilePath(editionId,
					pageNo, "audio", audioTrack);
			
			// The larger cached file is used when it is present on disk; otherwise the path that
			// was passed in is kept.
			mp3Path = (new File(mp3PageLargePath)).exists() ? mp3PageLargePath : mp3Path;
			
			Log.d("eDitionPlayer.Player", "playMP3.path: " + mp3Path);
			
			try {		
				// reset is needed before setDataSource because the player may have been used
				// already. Preparation is asynchronous, so playback starts in the prepared
				// listener.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(mp3Path);
				mediaPlayer.setLooping(isLooped);
				
				mediaPlayer.setPageNo(pageNo);
				mediaPlayer.setItemId(id);
				
				audioItems.items[id].setPlaying(true);
				
				mediaPlayer.prepareAsync();
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				isPlaying = false;

			} catch (IllegalStateException e) {
				e.printStackTrace();
				isPlaying = false;

			} catch (IOException e) {
				e.printStackTrace();
				isPlaying = false;
			} 	
		}
		
		return isPlaying;
	}
}
