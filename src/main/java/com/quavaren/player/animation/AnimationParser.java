/*
 * Turns an item's animation script into a list of AnimCommand steps and hands them to
 * Player.animatePage. A script is split on '#' into steps and each step on '$' into key=value
 * pairs. Keys are looked up in the keyword list that initKeywords must fill first, and numeric
 * values go through evalValue, which can read the item's current state from Player. runAnimation
 * is the entry point: it picks the item or items, shows them, supplies default fade scripts
 * through ensureDefaultAnim, waits for loading, then calls parseCommands. All state is static and
 * shared across calls.
 */
package com.quavaren.player.animation;

import com.quavaren.player.activities.Player;
import com.quavaren.player.util.Common;
import expr.functions.EvalException;
import expr.functions.Expression;
import expr.functions.SyntaxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AnimationParser {

	/**
	 * Script keys in a fixed order: a key's position plus one is its case number in parseCommands,
	 * so inserting or reordering entries renumbers every case after it.
	 */
	private static List keywords;
	/**
	 * Easing names; position plus one is stored as AnimCommand.easing, so linear is 1, easeout 2,
	 * easein 3 and easeineaseout 4.
	 */
	private static List easings;

    /**
     * Resolves one numeric value: "0" and plain integers are returned directly, and anything else
     * is evaluated as an expression. The expression gets the image size, several element values
     * read from Player for view p1, and the page size as variables; slot and p2 pick the image in
     * book.cells.
     */
    private static double evalValue(String value, int slot, int p1, int p2) {
    	double result;
    	// Shortcut that skips both the integer parse and all Player lookups.
    	if(value.equals("0"))
    		return 0;
    	// Integer.MAX_VALUE is the fallback here, so a literal "2147483647" also falls through to
    	// expression evaluation.
    	int i = Common.parseIntOrDefault(value, Integer.MAX_VALUE);
    	if(i != Integer.MAX_VALUE) {
    		result = i;
    	} else {
    		try {
        		double Var_w = Player.book.cells[p2].images[slot].width;
        		double Var_h = Player.book.cells[p2].images[slot].height;
        		double Var_x = Player.getElementX(p1);
        		double Var_y = Player.getElementRight(p1);
        		double Var_cx = Player.getElementLeft(p1);
        		double Var_cy = Player.getElementTop(p1);
        		double Var_alpha = Player.getElementAlpha(p1);
        		double Var_zoom = Player.getElementScale(p1);
        		double Var_rotate = Player.getElementRotation(p1);
        		double Var_PW = Player.getPageWidth();
        		double Var_PH = Player.getPageHeight();
    			
        		// PW/pw and PH/ph are both bound so scripts may use either spelling; e.g.
        		// "pw/2-w/2" with a 1024-wide page and a 200-wide image gives 412.
        		result = new Expression(value)
        			.setVariable("w", Var_w)
        			.setVariable("h", Var_h)
        			.setVariable("x", Var_x)
        			.setVariable("y", Var_y)
        			.setVariable("cx", Var_cx)
        			.setVariable("cy", Var_cy)
        			.setVariable("calpha", Var_alpha)
        			.setVariable("czoom", Var_zoom)
        			.setVariable("crotate", Var_rotate)
        			.setVariable("PW", Var_PW)
        			.setVariable("pw", Var_PW)
        			.setVariable("PH", Var_PH)
        			.setVariable("ph", Var_PH)
        			.build()
        			.evaluate();
			} catch (EvalException e) {
				// A bad expression yields 0 instead of aborting the whole script.
				result = 0;
				e.printStackTrace();
			} catch (SyntaxException e) {
				result = 0;
				e.printStackTrace();
			}
    	}
		return result;
	}

	/**
	 * Must run before parseCommands, which dereferences both lists.
	 */
	public static void initKeywords() {
		keywords = new ArrayList(35);
		keywords.add("delay");
		keywords.add("xcenter");
		keywords.add("ycenter");
		keywords.add("time");
		keywords.add("xto");
		keywords.add("yto"); 	
		keywords.add("zoomfrom");
		keywords.add("zoomto");
		keywords.add("xfrom");
		keywords.add("yfrom");
		keywords.add("rotatefrom");
		keywords.add("rotateto");
		keywords.add("alphafrom");
		keywords.add("alphato");
		keywords.add("animtype");
		keywords.add("pause");
		keywords.add("goto");

		keywords.add("alphaset");
		keywords.add("run");
		keywords.add("stop");
		keywords.add("xset");
		keywords.add("yset");
		keywords.add("visibleset");
			
		keywords.add("initvalues");
		keywords.add("gotopage");
		keywords.add("moveontop");
		keywords.add("hide");
		
		keywords.add("rotateset");
		keywords.add("zoomset");
		
		keywords.add("xmaskfrom");
		keywords.add("xmaskto");
		keywords.add("xmaskset");		
		keywords.add("ymaskfrom");
		keywords.add("ymaskto");
		keywords.add("ymaskset");		
		easings = new ArrayList(4);
		easings.add("linear");
		easings.add("easeout");
		easings.add("easein");	
		easings.add("easeineaseout");
	}
	
	/**
	 * Starts preloading when item p is not loaded, then polls every 20 ms for at most 101 sleeps
	 * (about two seconds), leaving early once it is loaded; it returns whether or not loading
	 * finished.
	 */
	private static void awaitVisible(int stage, int p) {
		if(!Player.isLoaded(p)) {
			Player.preloadPages(stage, p);
			
			int iterations = 0; 
			do  {
				if(Player.isLoaded(p))
					break;
				Player.sleepUnlessStopped(20);
				iterations++;
			} while(iterations <= 100);
		}
	}

	/**
	 * p is the item id, i its image slot, p1 its view index, p2 the zero-based cell index and
	 * value the script. One AnimCommand is reused across steps and copied into anims when a step
	 * is emitted, so fields that are not reset per step carry over to later steps.
	 */
	private static void parseCommands(int p, int i, int p1, int p2, String value, 
									  int fromTime, String initType) {
		String[] commands = value.split("#");
		// Last valid index, so the loop below visits every step.
		int commandsCount = commands.length-1;
		List anims = new ArrayList(commands.length-1);
		
		AnimCommand anim = new AnimCommand();

		int val;
		boolean initvalues;
		int k;
		// stays set once a "stop" command is seen
		boolean forceStop = false;
			
	
		// These fields are not reset per step; the *Set values are cleared again after each
		// emitted step, so they only apply to the step that gave them.
		anim.itemId = p;
		anim.slot = i;
		anim.viewIndex = p1;
		anim.delay = 0;
		anim.xCenter = 0;
		anim.yCenter = 0;
		anim.step = 0;
		// Integer.MAX_VALUE marks a value as not given throughout AnimCommand.
		anim.xSet = Integer.MAX_VALUE;
		anim.ySet = Integer.MAX_VALUE;
		anim.alphaSet = Integer.MAX_VALUE;
		anim.rotateSet = Integer.MAX_VALUE;
		anim.zoomSet = Integer.MAX_VALUE;
		anim.xMaskSet = Integer.MAX_VALUE;
		anim.yMaskSet = Integer.MAX_VALUE;		
		
		anim.xTo = Integer.MAX_VALUE;
		anim.yTo = Integer.MAX_VALUE;
		anim.zoomTo = Integer.MAX_VALUE;
		anim.alphaTo = Integer.MAX_VALUE;
		anim.rotateTo = Integer.MAX_VALUE;

		// Any occurrence of "mask" anywhere in the script, e.g. in xmaskto, marks every step as
		// masked.
		anim.hasMask = value.contains("mask");
			
		for(int j = 0; j <= commandsCount; j++) {
			// Step 0 is always parsed, so its initial values are known even when resuming from a
			// later step.
			if(j != 0)
				if(j < fromTime)
					continue;
			// A step made only of time=0 is dropped; emitted steps keep their index j in
			// anim.step, so step numbers can have gaps.
			if(commands[j].equals("time=0"))
				continue;
			initvalues = false; 
			String[] elements = commands[j].split("\\$");

			anim.duration = 0;
			anim.xFrom = Integer.MAX_VALUE;
			anim.yFrom = Integer.MAX_VALUE;
			anim.zoomFrom = Integer.MAX_VALUE;
			anim.alphaFrom = Integer.MAX_VALUE;
			anim.rotateFrom = Integer.MAX_VALUE;
			// To-values survive into step 1, so targets given in step 0 apply to the first emitted
			// step.
			if(j > 1) {
				anim.xTo = Integer.MAX_VALUE;
				anim.yTo = Integer.MAX_VALUE;
				anim.zoomTo = Integer.MAX_VALUE;
				anim.alphaTo = Integer.MAX_VALUE;
				anim.rotateTo = Integer.MAX_VALUE;
			}
			anim.gotoTarget = -1;
			anim.gotoCount = -1;
			anim.gotoHide = false;
			anim.pause = false;
			anim.run = null;
			// Default easing 2 is easeout.
			anim.easing = 2;
			anim.visibleSet = -1;
			anim.gotoPage = null;
			anim.moveOnTop = false;
			anim.hideTarget = null;
			anim.xMaskFrom = Integer.MAX_VALUE;
			anim.xMaskTo = Integer.MAX_VALUE;
			anim.yMaskFrom = Integer.MAX_VALUE;
			anim.yMaskTo = Integer.MAX_VALUE;
			anim.xFromRelative = 0;
			anim.xToRelative = 0;
			anim.yFromRelative = 0;
			anim.yToRelative = 0;
			anim.xSetRelative = 0;
			anim.ySetRelative = 0;
			anim.chained = false;

			for (int l = 0; l < elements.length; l++) {
				// '==' is collapsed first, so "xto==5" and "xto=5" parse alike; a key with no '='
				// yields a one-element array.
				String[] elementsValues = elements[l].replace("==" , "=").split("=");
				String T = elementsValues[0];
				// indexOf gives -1 for unknown keys, so k is 0 and the element is ignored.
				k = keywords.indexOf(T) + 1;
				if(k != 0) {
					switch(k)  {
					case 1:
						// Seconds become milliseconds and add up if delay repeats in a step:
						// delay=0.5 twice gives 1000.
						anim.delay += (long)(Common.parseFloatOrZero(elementsValues[1])*1000.0f);
						break;
					
					case 2:
						// The (int) cast truncates toward zero, e.g. 12.7 becomes 12 and -3.5
						// becomes -3.
						anim.xCenter = (int)evalValue(elementsValues[1], i, p1, p2); 
						break;
							
					case 3:
						anim.yCenter = (int)evalValue(elementsValues[1], i, p1, p2); 
						break;
					
					case 4:
						anim.duration = (long)(Common.parseFloatOrZero(elementsValues[1])*1000.0f);
						break;
	
					case 5:
						anim.xTo = (int)evalValue(elementsValues[1], i, p1, p2);
						// A value containing x, y, w or h sets the matching relative flag to -1;
						// e.g. "x+10" sets it, "50" does not.
						if(hasPositionVar(elementsValues[1]))
							anim.xToRelative = -1;							
						break;
						
					case 6:
						anim.yTo = (int)evalValue(elementsValues[1], i, p1, p2);
						if(hasPositionVar(elementsValues[1]))
							anim.yToRelative = -1;							
						break;
	
					case 7:
						// Zoom, rotate and alpha values are plain integers, never expressions.
						anim.zoomFrom = Common.parseIntOrDefault(elementsValues[1], Integer.MAX_VALUE);
						break;
						
					case 8:
						anim.zoomTo = Common.parseIntOrDefault(elementsValues[1], Integer.MAX_VALUE);
						break;
					
					case 9:
						anim.xFrom = (int)evalValue(elementsValues[1], i, p1, p2);
						if(hasPositionVar(elementsValues[1]))
							anim.xFromRelative = -1;						
						break;
					
					case 10:
						anim.yFrom = (int)evalValue(elementsValues[1], i, p1, p2);
						if(hasPositionVar(elementsValues[1]))
							anim.yFromRelative = -1;
						break;
															
					case 11:
						anim.rotateFrom = Common.parseIntOrDefault(elementsValues[1], Integer.MAX_VALUE);
						break;
					
					case 12:
						anim.rotateTo = Common.parseIntOrDefault(elementsValues[1], Integer.MAX_VALUE);
						break;
						
					case 13:
						anim.alphaFrom = Common.parseIntOrDefault(elementsValues[1], Integer.MAX_VALUE);
						break;
							
					case 14:
						// In step 0 the first alphato acts as an initial alphaset unless an
						// alphaset was already given.
						if(j == 0 && anim.alphaSet == Integer.MAX_VALUE)					
							anim.alphaSet = Common.parseIntOrDefault(elementsValues[1], Integer.MAX_VALUE);
						else
							anim.alphaTo = Common.parseIntOrDefault(elementsValues[1], Integer.MAX_VALUE);
						break;

					case 15:
						String easing = elementsValues[1];							
						// Matched case-insensitively; unknown names fall back to 2 (easeout).
						val = easings.indexOf(easing.toLowerCase()) + 1;
						if(val == 0)
							val = 2;
						anim.easing = val;
						break;
						
					case 16:
						anim.pause = elementsValues[1].equals("1");
						break;
					
					case 17:
						// Format is target[,count[,hide]]; a target of 0 becomes 1, and count and
						// hide keep their defaults when omitted.
						String[] moveAttributes = elementsValues[1].split(",");
						anim.gotoTarget = Common.parseIntOrDefault(moveAttributes[0], -1);
						if(anim.gotoTarget == 0)
							anim.gotoTarget = 1;
						if(moveAttributes.length > 1)
							anim.gotoCount = Common.parseIntOrDefault(moveAttributes[1], -1);
						if(moveAttributes.length > 2)
							anim.gotoHide = moveAttributes[2].equals("hide");
						break;
	
					case 18:
						// alphaset, rotateset and zoomset only set values in step 0; in later
						// steps they become the matching To target.
						if(j == 0)							
							anim.alphaSet = Common.parseIntOrDefault(elementsValues[1], Integer.MAX_VALUE);
						else
							anim.alphaTo = Common.parseIntOrDefault(elementsValues[1], Integer.MAX_VALUE);
						break;
	
					case 19:
						anim.run = elementsValues[1];
						break;
						
					case 20:
						// stop with no value or with 1 ends parsing; any other value only keeps
						// this step from being emitted.
						if((elementsValues.length == 1) || elementsValues[1].equals("1")) {
							forceStop = true;
						} else {	
							initvalues = true;
						}	
						break;
						
					case 21:
						anim.xSet = (int)evalValue(elementsValues[1], i, p1, p2);
						if(hasPositionVar(elementsValues[1]))
							anim.xSetRelative = -1;						
						break;
						
					case 22:
						anim.ySet = (int)evalValue(elementsValues[1], i, p1, p2);
						if(hasPositionVar(elementsValues[1]))
							anim.ySetRelative = -1;						
						break;
						
					case 23:
						anim.visibleSet = Common.parseIntOrDefault(elementsValues[1], -1);
						break;
			
					case 24:
						// Restores full alpha, 100 zoom, no rotation, visible, and the image's
						// stored x and y.
						anim.alphaSet = 100;
						anim.zoomSet = 100;	
						anim.rotateSet = 0;
						anim.visibleSet = 1;							
						anim.xSet = Player.book.cells[p2].images[i].x;
						anim.ySet = Player.book.cells[p2].images[i].y;
						
						break;		

					case 25:
						anim.gotoPage = elementsValues[1];
						break;
						
					case 26:
						anim.moveOnTop = elementsValues[1].equals("1");
						break;
	
					case 27:	
						anim.hideTarget = elementsValues[1];
						break;

					case 28:
						if(j == 0)		
							anim.rotateSet = Common.parseIntOrDefault(elementsValues[1], Integer.MAX_VALUE);
						else
							anim.rotateTo = Common.parseIntOrDefault(elementsValues[1], Integer.MAX_VALUE);
						break;
											
					case 29:
						if(j == 0)		
							anim.zoomSet = Common.parseIntOrDefault(elementsValues[1], Integer.MAX_VALUE);
						else
							anim.zoomTo = Common.parseIntOrDefault(elementsValues[1], Integer.MAX_VALUE);
						break;						

					case 30:
						anim.xMaskFrom = (int)evalValue(elementsValues[1], i, p1, p2);
						break;
						
					case 31:
						anim.xMaskTo = (int)evalValue(elementsValues[1], i, p1, p2);
						break;
						
					case 32:
						anim.xMaskSet = (int)evalValue(elementsValues[1], i, p1, p2);
						break;
							
					case 33:
						anim.yMaskFrom = (int)evalValue(elementsValues[1], i, p1, p2);
						break;
					
					case 34:
						anim.yMaskTo = (int)evalValue(elementsValues[1], i, p1, p2);
						break;
					
					case 35:
						anim.yMaskSet = (int)evalValue(elementsValues[1], i, p1, p2);
						break;						
					
					}	
				}
			}
			// Only when stopping at step 1 is a pending alphaset applied directly through
			// updateItem, since that step emits no command.
			if(forceStop) {
				if(j == 1) {
					if(anim.alphaSet != Integer.MAX_VALUE) 
						Player.updateItem(p1, anim.alphaSet);
				}
				break;
			}
			// Reached only by step 0 when fromTime > 0: its delay and set values are discarded so
			// a resumed animation starts from the current state.
			if(j < fromTime) {
				anim.delay = 0;
				anim.xSet = Integer.MAX_VALUE;
				anim.ySet = Integer.MAX_VALUE;
				anim.alphaSet = Integer.MAX_VALUE;
				anim.rotateSet = Integer.MAX_VALUE;
				anim.zoomSet = Integer.MAX_VALUE;	
				anim.xMaskSet = Integer.MAX_VALUE;
				anim.yMaskSet = Integer.MAX_VALUE;
			}
			
			boolean rmSet= false;
			
			// Step 0 is emitted only if it has a run command, and a step flagged by stop with
			// another value is never emitted.
			if ((j == 0) && (anim.run == null))
				rmSet = true;
			if (initvalues)
				rmSet = true;
				
			if (rmSet == false) {
				anim.step = j; 
							
				// A timed step that changes nothing becomes a wait: a step with only time=1 has
				// all from/to values unset and equal, so it pauses for 1000 ms.
				if ((anim.duration > 0) && (anim.xFrom == anim.xTo) && (anim.yFrom == anim.yTo) &&
				    (anim.zoomFrom == anim.zoomTo) && (anim.alphaFrom == anim.alphaTo) && (anim.rotateFrom == anim.rotateTo)) {
					anim.pause = true;
				} else {
					// A requested pause on a step that does animate turns into extra delay equal
					// to its duration.
					if (anim.pause) anim.delay += anim.duration;
					anim.pause = false;
				}		
				
				// A copy is stored because anim keeps being changed for the next step.
				anims.add(anim.copy());
				
				anim.delay = 0;
				anim.alphaSet = Integer.MAX_VALUE;				
				anim.xSet = Integer.MAX_VALUE;
				anim.ySet = Integer.MAX_VALUE;
				anim.rotateSet = Integer.MAX_VALUE;
				anim.zoomSet = Integer.MAX_VALUE;
				anim.xMaskSet = Integer.MAX_VALUE;
				anim.yMaskSet = Integer.MAX_VALUE;
			}	
		}
		boolean rmSet2 = false;
		if (anims.isEmpty()) rmSet2 = true;
		// Makes sure animatePage gets at least one command, e.g. when the script only has a step 0
		// without run.
		if (rmSet2) {
			anims.add(anim.copy());
		}

		// consecutive "run" commands are merged into the first one
		for (int j = 0; j < anims.size(); j++) {
			// Example: run values a and b in steps 1 and 2 become runCommands "a$b" on step 1, and
			// step 2 is marked chained with no run.
			if (((AnimCommand) anims.get(j)).run != null) {
				((AnimCommand) anims.get(j)).runCommands = new StringBuilder(((AnimCommand) anims.get(j)).run);
				((AnimCommand) anims.get(j)).run = null;
				for (k = j + 1; (k < anims.size()) && (((AnimCommand) anims.get(k)).run != null); k++)	{
					((AnimCommand) anims.get(j)).runCommands.append("$" + ((AnimCommand) anims.get(k)).run);
					((AnimCommand) anims.get(k)).run = null;
					((AnimCommand) anims.get(k)).chained = true;
				} 
			} 
		}
			
		// p2 is the zero-based cell index, so one is added to pass the page number.
		Player.animatePage(anims, p2+1, initType);
		
		anims.clear();
	}
	

	/**
	 * Fills in a default script when the item's show or hide script is null, empty or just
	 * delay=0: a 0.2 s fade in from alpha 0, or a 0.2 s fade out to 0. Any other type leaves the
	 * item untouched.
	 */
	private static void ensureDefaultAnim(int d, int i, String type) {
		if(type.equals("show")) {
			if((Player.book.cells[d].images[i].animShow == null)
			|| Player.book.cells[d].images[i].animShow.equals("")
			|| Player.book.cells[d].images[i].animShow.equals("delay=0"))
				Player.book.cells[d].images[i].animShow = "alphaset=0" + "#" + "alphato=100" + "$" + "time=0.2";
		} else if (type.equals("hide")) {	
			if((Player.book.cells[d].images[i].animHide == null)
			|| Player.book.cells[d].images[i].animHide.equals("")
			|| Player.book.cells[d].images[i].animHide.equals("delay=0"))
				Player.book.cells[d].images[i].animHide = "delay=0" + "#" + "alphato=0" + "$" + "time=0.2";
		}
	}
	
	/**
	 * p1 is a one-based page number, so idx is its cell index. p == -11 with show runs the show
	 * scripts of every picture item on cells idx to p2-1; a positive p runs the show or hide
	 * script of that one item id on page p1 from step fromTime. With autoClose false the item also
	 * gets showPageAsync afterwards.
	 */
	public static void runAnimation(int p, int fromTime, String type, int p1, int p2, boolean isEnabled, boolean autoClose) {
		int idx = p1 - 1;
		
		if(p == -11) {
			if(type.equals("show")) {  
				int eventType, pageSwitched, pageNumber, si;
				List pageNumbers = new ArrayList();
				List pagesIds = new ArrayList();
				for(pageSwitched = idx; pageSwitched < p2; pageSwitched++) {
					// Cells without pictures are skipped.
					if(Player.book.cells[pageSwitched].hasNoPictures()) continue;
					pageNumber = pageSwitched + 1;
					si = Player.book.cells[pageSwitched].items.length;
					for (int i = 0; i < si; i++) {
						// Player.finished ends the whole run at once, leaving later items
						// unstarted.
						if(Player.finished)
							return;
						int k = Player.book.cells[pageSwitched].items[i].index;
						eventType = Player.book.cells[pageSwitched].items[i].type;
						switch(eventType)
						{
							// Only items of type 2 are animated; k indexes the cell's images.
							case 2: 
								if((Player.book.cells[pageSwitched].images[k].hidden) || (Player.book.cells[pageSwitched].images[k].animShow.equals("")))
									break;
								int t = Player.book.cells[pageSwitched].images[k].id;	
								int pageIndex = Player.getBitmapIndex(t);
								Player.showPage(pageNumber, t, Player.book.cells[pageSwitched].images[k].layer);
								Player.setImageEnabled(t, isEnabled);
								ensureDefaultAnim(pageSwitched, k, type);	
								// Items not yet viewed or loaded are queued and retried below
								// instead of blocking the rest of the cell.
								if((!Player.isPageViewed(pageNumber, t)) || (!Player.isLoaded(t))){
									pageNumbers.add(Integer.valueOf(k));
								} else {
									parseCommands(t, k, pageIndex, pageSwitched, Player.book.cells[pageSwitched].images[k].animShow,
								 	          0, "show");
								}
								// Every started item gets showPageAsync once all cells are done,
								// whether it was parsed now or later.
								pagesIds.add(Integer.valueOf(t));								
								break;
						}
					}
					// Retries queued items every 50 ms for up to 101 rounds; items still not ready
					// after that are dropped without animating.
					if (pageNumbers.size() > 0) {
					int iterations = 0;
						do {
							// Backward iteration so remove(i) does not shift items not yet
							// visited; remove(int) removes by position, not by value.
							for (int i = pageNumbers.size() - 1; i >= 0; i--) {
								if(Player.finished)
									return;
								
								int k = ((Integer) pageNumbers.get(i)).intValue();
								int t = Player.book.cells[pageSwitched].images[k].id;	
								Player.showPage(pageNumber, t, Player.book.cells[pageSwitched].images[k].layer);
								if((Player.isPageViewed(pageNumber, t)) && (Player.isLoaded(t))){
									parseCommands(t, k,	Player.getBitmapIndex(t), pageSwitched, 
						 	          Player.book.cells[pageSwitched].images[k].animShow, 0, "show");
									pageNumbers.remove(i);
								}
							}
							if (pageNumbers.size() > 0) {
								Player.sleepUnlessStopped(50);
								iterations++;
							} else {
								break;
							}
						} while (iterations <= 100);
					}
					// The queue is reused for the next cell.
					pageNumbers.clear();
				}
				for (Iterator it = pagesIds.iterator(); it.hasNext();) {
                	int pageId = ((Integer)it.next()).intValue();	       
                	Player.showPageAsync(pageId);
                }
				
			} else if(type.equals("hide")) {
			}
		} else if(p > 0) {  
			if(type.equals("show")) {
				// The item's slot in the cell is found by its id.
				int slot = Player.book.cells[idx].indexOfId(p);
				Player.setImageEnabled(p, isEnabled);
				if(!Player.isPageViewed(p1, p))
					Player.showPage(p1, p, Player.book.cells[idx].images[slot].layer);
				
				int pageIndex = Player.getBitmapIndex(p);
				ensureDefaultAnim(idx, slot, type);
				// Parsing reads the item's state, so it waits for loading first.
				awaitVisible(p1, p); 
				
				parseCommands(p, slot, pageIndex, idx, 
						 	  Player.book.cells[idx].images[slot].animShow,
						 	  fromTime, "show");
				if(!autoClose)
					Player.showPageAsync(p);				
			} else if (type.equals("hide")) {
				// Hide only runs for an item already viewed on page p1.
				if(Player.isPageViewed(p1, p)){
					int slot = Player.book.cells[idx].indexOfId(p);
					Player.setImageEnabled(p, isEnabled);
					if(!Player.isPageViewed(p1, p))
						Player.showPage(p1, p, Player.book.cells[idx].images[slot].layer);
					
					int pageIndex = Player.getBitmapIndex(p);
					ensureDefaultAnim(idx, slot, type);					
					awaitVisible(p1, p);
					
					parseCommands(p, slot, pageIndex, idx, 
							 	  Player.book.cells[idx].images[slot].animHide, 
							 	  fromTime, "hide");
					if(!autoClose)
						Player.showPageAsync(p);
				}
			}  
		}
	}	

	
	/**
	 * True if any of the letters x, y, w or h occurs anywhere, so "pw/2" also counts because it
	 * contains w.
	 */
	private static boolean hasPositionVar(String s) {
		return(s.indexOf("x") >= 0 || s.indexOf("y") >= 0 
		    || s.indexOf("w") >= 0 || s.indexOf("h") >= 0);
	}


}
