package com.lornerex.xstore.tools;

/**
 * Base class for metadata builder classes.
 */
class MetadataBase
{
    /**
     * Constructor.
     *
     * @param mb is the parent MetadataBuilder
     * @param name is the name
     */
    MetadataBase( MetadataBuilder mb, String name )
    {
        _mb = mb;
        _name = name;
    }

    /**
     * Get our MetadataBuilder.
     */
    MetadataBuilder builder()
    {
        return _mb;
    }
    
    /**
     * Our name.  Every metadata object has a name.
     */
    String name()
    {
        return _name;
    }

    /**
     * Computes the basename from a field name by skipping any
     * leading underscore.
     * 
     * @param name is the field name.
     * @return the basename
     */
    static String basename( String name )
    {
        // Only one underscore is removed, so "__x" gives "_x". A null name throws.
        return name.startsWith( "_" ) ? name.substring( 1 ) : name;
    }

    /**
     * Our parent builder.
     */
    protected MetadataBuilder _mb;

    /**
     * Our name.
     */
    protected String _name;
}
