package com.briberix.wayou.entity;

import java.util.List;

/**
 * A city's map: its centre and its flags.
 */
public class CityMap extends PositionEntity {
	private List<MapFlag> flags;

	public List<MapFlag> getFlags() {
		return flags;
	}

	public void setFlags(List<MapFlag> flags) {
		this.flags = flags;
	}
}
