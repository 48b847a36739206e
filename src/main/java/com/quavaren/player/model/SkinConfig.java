/*
 * Groups the link, active, roll and icon styles, each created with this config as owner, and a
 * radius defaulting to 5.
 */
package com.quavaren.player.model;

public final class SkinConfig {
	public LinkStyle linkStyle = new LinkStyle(this);
	public ActiveStyle activeStyle = new ActiveStyle(this);
	public RollStyle rollStyle = new RollStyle(this);
	public IconStyle iconStyle = new IconStyle(this);
	public byte radius = (byte) 5;
}
