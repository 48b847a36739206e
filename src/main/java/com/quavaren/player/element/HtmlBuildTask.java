package com.quavaren.player.element;

import com.quavaren.player.util.Common;

/**
 * Builds the text box HTML off the UI thread, then posts loading back to the handler.
 */
final class
HtmlBuildTask implements Runnable
{
	final TextBoxElement textBox;
	private final String css;
	private final String template;
	
	HtmlBuildTask(final TextBoxElement textBox, final String css, final String template)
	{
		this.textBox = textBox;
		this.css = css;
		this.template = template;
	}
	
	@Override
	public final void
	run()
	{
		// Do CSS processing
		String newCss = css;
		// Scales every "letter-spacing:Npx" by zoomFactor. Zero values are hidden first, and
		// handled labels are written uppercase so the loop does not find them again; both are
		// restored afterwards.
		if (textBox.zoomFactor != 1)
		{
			// Hide zeros (don't want to zoom them)
			newCss = newCss.replaceAll("letter-spacing:0px", "ZEROPX");
			
			// Find values to multiply
			int lsIndex;
			final String lsLabel = "letter-spacing:";
			final String unitLabel = "px";
			while ((lsIndex = newCss.indexOf("letter-spacing:")) != -1)
			{
				int unitIndex;
				// Stops if a label has no "px" after it, leaving that value unscaled.
				if ((unitIndex = newCss.substring(lsIndex).indexOf(unitLabel)) == -1)
					break;
				else
				{
					final int i = lsIndex + lsLabel.length();
					final int j = lsIndex + unitIndex;
					final String declaration = newCss.substring(lsIndex, j + unitLabel.length());
					final int value = Common.parseIntOrDefault(newCss.substring(i, j).trim(), 0);
					final int scaledValue = Math.round(value * textBox.zoomFactor);
					
					// Replace old value with new one, unit included so that 1px leaves 12px alone;
					// a value that is not a whole number keeps its text, under the uppercase label.
					newCss = newCss.replace(
						declaration,
						value == 0 ? lsLabel.toUpperCase() + declaration.substring(lsLabel.length())
							: lsLabel.toUpperCase() + scaledValue + unitLabel);
				}
			}
			
			// Reveal zeros
			newCss = newCss.replaceAll("ZEROPX", "letter-spacing:0px");
			newCss = newCss.replaceAll(lsLabel.toUpperCase(), lsLabel);
		}
		
		// Do font-size property processing
		int fontSizeImpact = textBox.baseFontSize; // default
		// A positive style font size replaces the base size, and is written into the first
		// "font-size:...px" after "body".
		if (!css.equals("") && textBox.fontSizeOffset > 0)
			fontSizeImpact = textBox.fontSizeOffset;
		if (fontSizeImpact != textBox.baseFontSize)
		{
			// Changes the zoom limits used by zoomIn and zoomOut, since they are measured from
			// baseFontSize.
			textBox.baseFontSize = fontSizeImpact;
			String cssBackup = null;
			final String fontSizeLabel = "font-size:";
			final String fontSizeUnitLabel = "px";
			final int bodyLabelIndex = newCss.indexOf("body");
			if (bodyLabelIndex != -1)
			{
				final int fontSizeLabelOffset =
					newCss.substring(bodyLabelIndex).indexOf(fontSizeLabel);
				if (fontSizeLabelOffset != -1)
				{
					final int fontSizeLabelIndex = bodyLabelIndex + fontSizeLabelOffset;
					final int fontSizeUnitLabelIndex = fontSizeLabelIndex +
						fontSizeLabel.length();
					final int unitOffset =
						newCss.substring(fontSizeUnitLabelIndex).indexOf(fontSizeUnitLabel);
					if (unitOffset != -1)
					{
						final int unitIndex = fontSizeUnitLabelIndex + unitOffset;
						final int unitTailIndex = unitIndex + fontSizeUnitLabel.length();
						// only the body's declaration, not every one with the same text
						cssBackup = newCss.substring(0, fontSizeLabelIndex) + "XXXX" + newCss.substring(unitTailIndex);
						cssBackup = cssBackup.replace("XXXX", fontSizeLabel +
							fontSizeImpact + fontSizeUnitLabel);
					}
				}
			}
			if (cssBackup != null) newCss = cssBackup;
		}
		
		// Build HTML string
		final String html = template
			.replace("###content###", Common.readFileText(textBox.filePath))
			.replace("###stil###", newCss)
			.replace("###viewport_width###",
				Integer.toString(textBox.width - textBox.marginLeft - textBox.marginRight));
		
		// Load the data into webView
		textBox.handler.post(new LoadDataTask(this, html));
	}
}
