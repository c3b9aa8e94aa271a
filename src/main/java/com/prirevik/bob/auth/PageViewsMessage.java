package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Message holding a list of page views, readable from either the legacy V1 layout or the grouped
 * layout where each field is stored as one column across all entries.
 */
public final class PageViewsMessage extends GruntMessage {

    public PageViewsMessage() {
        super("PageViews1");
    }

    public PageViewsMessage(final GruntInputStream in) throws IOException {
        super("PageViews1", in);

        if (in.available() == 0) {
            // If there's no data, assume that it came from Grunt V1, so mark it as a Grunt V1 stream.
            this.setVersion(GruntVersion.V1);
            return;
        }

        // The first byte decides the layout; it is consumed here, so the readers below start right
        // after it.
        final int magicNumberOrTag = in.read();

        // 42 followed by three zero bytes marks the legacy V1 layout, 43 the grouped layout
        if (magicNumberOrTag == 42) {
            // If 42 is not followed by three zero bytes, nothing more is read and the list stays
            // empty.
            if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
                this.setVersion(GruntVersion.V1);
                readLegacyData(in);
            }
        } else if (magicNumberOrTag == 43) {
            readGroupedData(in);
        } else {
            // Any first byte other than 42 or 43 aborts construction with an unchecked exception.
            throw new RuntimeException("Incompatable grunt version '" + magicNumberOrTag + "'");
        }
    }

    /**
     * Reads the count first, then one column per field in the order writeData emits them; a
     * missing or ended column leaves later fields at their defaults.
     */
    private void readGroupedData(final GruntInputStream in) throws IOException {
        if (in.available() == 0) {
            return;
        }
        switch (this.shouldReadNext(16, in)) {
            case READ:

                in.enterGroup();


        {
        final int pageViewsLength = PackingUtils.unpackInt(in);
        // Every column holds at least one byte per entry, so a count above the bytes left is invalid.
        if (pageViewsLength > in.available()) {
            throw new IOException("Page view count " + pageViewsLength + " exceeds available data");
        }
        // Capacity is capped by the bytes still available, so a large or negative count cannot
        // force a huge allocation up front.
        this.pageViews = new ArrayList<PageViewMessage>(initialCapacity(pageViewsLength, in));

        // Entries are created empty here and filled column by column below, so every column must
        // hold exactly pageViewsLength values.
        for ( int i = 0; i < pageViewsLength; i++ ) {
            final PageViewMessage pageViews = new PageViewMessage();

            this.pageViews.add( pageViews );

        }

    }

                if (in.available() != 0) {
                    switch (shouldReadNext(16, in)) {
                        case READ:
                            for ( final PageViewMessage pageViewsItem : this.pageViews) {

        pageViewsItem.pageName = PackingUtils.unpackString( in );

    }
                        break;
                        case RETURN:
                            return;
                    }
                }

                if (in.available() != 0) {
                    switch (shouldReadNext(16, in)) {
                        case READ:
                            for ( final PageViewMessage pageViewsItem : this.pageViews) {

        final int platformCoded = PackingUtils.unpackInt( in );
        // An ordinal outside the enum range falls back to DEFAULT instead of failing.
        pageViewsItem.platform = platformCoded >= 0 && platformCoded < Platform.values().length ? Platform.values()[ platformCoded ] : Platform.DEFAULT;

    }
                        break;
                        case RETURN:
                            return;
                    }
                }

                if (in.available() != 0) {
                    switch (shouldReadNext(16, in)) {
                        case READ:
                            for ( final PageViewMessage pageViewsItem : this.pageViews) {

        pageViewsItem.url = PackingUtils.unpackString( in );

    }
                        break;
                        case RETURN:
                            return;
                    }
                }

                if (in.available() != 0) {
                    switch (shouldReadNext(16, in)) {
                        case READ:
                            for ( final PageViewMessage pageViewsItem : this.pageViews) {

        pageViewsItem.referrer = PackingUtils.unpackString( in );

    }
                        break;
                        case RETURN:
                            return;
                    }
                }

                if (in.available() != 0) {
                    switch (shouldReadNext(16, in)) {
                        case READ:
                            for ( final PageViewMessage pageViewsItem : this.pageViews) {

        // Stored as epoch milliseconds, matching getTime() on the write side.
        pageViewsItem.timestamp = new Date( PackingUtils.unpackLong( in ) );

    }
                        break;
                        case RETURN:
                            return;
                    }
                }



                in.exitGroup();


        }

    }

    /**
     * Clamps to 0..available; for example, a count of 1000 with 12 bytes left gives capacity 12,
     * and a negative count gives 0.
     */
    private static int initialCapacity(final int length, final GruntInputStream in) throws IOException {
        return Math.max(0, Math.min(length, in.available()));
    }

    private void readLegacyData(final GruntInputStream in) throws IOException {
        final int pageViewsLength = PackingUtils.unpackInt(in);
        if (pageViewsLength > in.available()) {
            throw new IOException("Page view count " + pageViewsLength + " exceeds available data");
        }
        this.pageViews = new ArrayList<PageViewMessage>(initialCapacity(pageViewsLength, in));

        for (int i = 0; i < pageViewsLength; i++) {
            final PageViewMessage pageView = new PageViewMessage();
            pageView.readFields(in, false);
            this.pageViews.add(pageView);
        }
    }

    // Instance Variables
    public List<PageViewMessage> pageViews = new ArrayList<PageViewMessage>(0);



    @Override
    public final void writeData(final GruntOutputStream out) throws IOException {
        // Tag 16 precedes the group and each column; the reader checks it through shouldReadNext.
        out.write(16);
        out.enterGroup();

        {
    // The count must come before the columns, since the reader sizes the list from it before
    // reading any field.
    PackingUtils.packInt(out, this.pageViews.size());

    out.write( 16 );

    for ( final PageViewMessage pageViewsItem : this.pageViews ) {

        PackingUtils.packString( out, pageViewsItem.pageName );

    }

    out.write( 16 );

    for ( final PageViewMessage pageViewsItem : this.pageViews ) {

        // Writes the ordinal, so reordering or inserting Platform constants changes what older
        // readers decode.
        PackingUtils.packInt( out, pageViewsItem.platform.ordinal() );

    }

    out.write( 16 );

    for ( final PageViewMessage pageViewsItem : this.pageViews ) {

        PackingUtils.packString( out, pageViewsItem.url );

    }

    out.write( 16 );

    for ( final PageViewMessage pageViewsItem : this.pageViews ) {

        PackingUtils.packString( out, pageViewsItem.referrer );

    }

    out.write( 16 );

    for ( final PageViewMessage pageViewsItem : this.pageViews ) {

        // A null timestamp fails here with a NullPointerException.
        PackingUtils.packLong( out, pageViewsItem.timestamp.getTime() );

    }


    }

        out.exitGroup();
    }

    @Override
    public final void writeDataV1(final GruntOutputStream out) throws IOException {
        // 0x2A is 42, the legacy marker the reader checks in the first byte.
        PackingUtils.packInt(out, 0x2A);


        PackingUtils.packInt(out, this.pageViews.size());
        for (final PageViewMessage pageViewsItem : this.pageViews) {
            pageViewsItem.writeDataV1(out);
        }


    }

}
