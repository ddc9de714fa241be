package com.telmenia.googleplay.photodesk.myalbum;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The page layouts, each a list of cells in grid units on a 2 x 2 grid: of 1, 2, 3 and 4 cells.
 */
public class MyAlbumLayoutCollection {
	private final ArrayList<ArrayList<LayoutCell>> mLayouts = new ArrayList<ArrayList<LayoutCell>>();

	public void initialize() {
		mLayouts.clear();
		addLayout( new LayoutCell( 0, 0, 2, 2 ) );
		addLayout( new LayoutCell( 0, 0, 1, 2 ), new LayoutCell( 1, 0, 2, 2 ) );
		addLayout( new LayoutCell( 0, 0, 1, 2 ), new LayoutCell( 1, 0, 2, 1 ), new LayoutCell( 1, 1, 2, 2 ) );
		addLayout( new LayoutCell( 0, 0, 1, 1 ), new LayoutCell( 1, 0, 2, 1 ), new LayoutCell( 0, 1, 1, 2 ), new LayoutCell( 1, 1, 2, 2 ) );
	}

	private void addLayout( LayoutCell... cells ) {
		mLayouts.add( new ArrayList<LayoutCell>( Arrays.asList( cells ) ) );
	}

	public ArrayList<ArrayList<LayoutCell>> getLayout() {
		return mLayouts;
	}
}
