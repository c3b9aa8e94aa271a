/*
 * Three values naming a connection state: WIFI, CELL or NONE.
 */
package com.prirevik.promoter.network;

public enum NetworkState {
	WIFI, CELL, NONE
}
