/*
 * UserInfoUpdate1 message carrying an account level, an update time, a display name, and gem and
 * coin counts. The stream constructor reads a version byte. A 42 plus three zero bytes selects the
 * V1 layout, where each field after the first is preceded by a packed 42. A 43 selects the tagged
 * layout, where writeData puts 16 before every field and shouldReadNext decides whether to read
 * it. Decoding follows a fixed order and stops early on exhausted input or a bad marker, leaving
 * later fields at the defaults set first. The class is not final, so subclasses may override its
 * writers.
 */
package com.prirevik.bob.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class UserInfoUpdate extends GruntMessage
{
	public Integer accountLevel;
	/**
	 * Held as a raw long rather than a Date, unlike the times in Session.
	 */
	public Long updateTime;
	public String displayName;
	public Integer gems;
	public Integer coins;
	
    /**
     * These zero and empty defaults are what a decoded message keeps for any field the input
     * omits.
     */
    public UserInfoUpdate() {
        super("UserInfoUpdate1");
        
        this.accountLevel = 0;
        this.updateTime = 0L;
        this.displayName = "";
        this.gems = 0;
        this.coins = 0;
    }
    
    public UserInfoUpdate( GruntInputStream inputStream ) throws IOException {
    	super("UserInfoUpdate1", inputStream);
    	
    	// Defaults are set before decoding because both readers may stop partway through.
    	this.accountLevel = 0;
        this.updateTime = 0L;
        this.displayName = "";
        this.gems = 0;
        this.coins = 0;
    	
        if ( inputStream.available() == 0 ) {
        	setVersion(GruntVersion.V1);
        }
        else {
        	int grunt_version = inputStream.read();
        	
        	switch(grunt_version) {
        		case 42:
                    if (inputStream.read() == 0 && inputStream.read() == 0 && inputStream.read() == 0 ) {
                    	setVersion(GruntVersion.V1);
                    	accountLevel = PackingUtils.unpackInt(inputStream);
                    	// break leaves the switch, so a missing or different marker keeps this
                    	// field and all later ones at their defaults while the V1 version stays
                    	// set.
                    	if ( inputStream.available() == 0 || PackingUtils.unpackInt( inputStream ) != 42 ) { break; }
                        updateTime = PackingUtils.unpackLong( inputStream );
                    	if ( inputStream.available() == 0 || PackingUtils.unpackInt( inputStream ) != 42 ) { break; }
                        displayName = PackingUtils.unpackString( inputStream );
                    	if ( inputStream.available() == 0 || PackingUtils.unpackInt( inputStream ) != 42 ) { break; }
                        gems = PackingUtils.unpackInt( inputStream );
                    	if ( inputStream.available() == 0 || PackingUtils.unpackInt( inputStream ) != 42 ) { break; }
                        coins = PackingUtils.unpackInt( inputStream );
                    }
                    break;
        		case 43:
                    // In the tagged layout, running out of input ends decoding normally, while a
                    // RETURN from shouldReadNext leaves the constructor at once. Either way the
                    // remaining fields keep their defaults.
                    if (inputStream.available() == 0) {
                        break; 
                    }
                    switch (shouldReadNext(16, inputStream)) {
                        case READ:
                            accountLevel = PackingUtils.unpackInt( inputStream );
                            break;
                        case RETURN:
                            return;
                    }
                    if (inputStream.available() == 0) {
                        break;
                    }
                    switch (shouldReadNext(16, inputStream)) {
                        case READ:
                            updateTime = PackingUtils.unpackLong( inputStream );
                            break;
                        case RETURN:
                            return;
                    }
                    if (inputStream.available() == 0) {
                        break;
                    }
                    switch (shouldReadNext(16, inputStream)) {
                        case READ:
                            displayName = PackingUtils.unpackString( inputStream );
                            break;
                        case RETURN:
                            return;
                    }
                    if (inputStream.available() == 0) {
                        break;
                    }
                    switch (shouldReadNext(16, inputStream)) {
                        case READ:
                            gems = PackingUtils.unpackInt(inputStream);
                            break;
                        case RETURN:
                            return;
                    }
                    if (inputStream.available() == 0) {
                        break; 
                    }
                    // The last field has no RETURN case because nothing follows it.
                    switch (shouldReadNext(16, inputStream)) {
                        case READ:
                            coins = PackingUtils.unpackInt(inputStream);
                    }
                    break;
        		default:
        			// Unknown version bytes raise an unchecked exception.
        			throw new RuntimeException("Incompatable grunt version '" + grunt_version + "'");
        	}
        }
    }
    
	@Override
	public void writeData( GruntOutputStream out ) throws IOException {
        // The field order, and the 16 before each field, must match the 43 reader in the
        // constructor.
        out.write(16);
        PackingUtils.packInt( out, accountLevel );
        out.write(16);
        PackingUtils.packLong( out, updateTime );
        out.write(16);
        PackingUtils.packString( out, displayName );
        out.write(16);
        PackingUtils.packInt( out, gems );
        out.write(16);
        PackingUtils.packInt( out, coins );
    }

	@Override
	public void writeDataV1( GruntOutputStream out ) throws IOException {
        // Each field, the first included, is preceded by a packed 42 marker.
        PackingUtils.packInt( out, 42 );
        PackingUtils.packInt( out, accountLevel );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packLong( out, updateTime );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packString( out, displayName );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packInt( out, gems );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packInt( out, coins );
    }

}
