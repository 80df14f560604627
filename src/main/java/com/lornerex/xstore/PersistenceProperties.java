/*
 * Reads configuration from a ResourceBundle found by base name, and wraps a missing bundle in
 * PersistenceException. Plain lookups use the key as given and throw MissingResourceException when
 * it is absent. Package-qualified lookups build the key as the prefix, a dot and then the name,
 * and fall back to a default instead of throwing.
 */
package com.lornerex.xstore;

import com.lornerex.xstore.exception.PersistenceException;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PersistenceProperties
{

   /**
    * Loads the properties from the named resource bundle.
    * @param filename the base name of the resource bundle to load.
    */
   public PersistenceProperties(String filename) throws PersistenceException
   {
      _filename = filename;
      try 
      { 
        _bundle = ResourceBundle.getBundle(_filename);       
      }
      catch (MissingResourceException e)
      { 
         String msg = new StringBuffer("missing properties file: ").
            append(_filename).toString();
         throw new PersistenceException(msg, e); 
      }
   }

   public String getProperty(String name)
   {
      return _bundle.getString(name);
   }
   
   public String 
   getProperty(String pkgName, String name)
   {
      return getProperty(pkgName, name, null);
   }
   
   public String 
   getProperty(String pkgName, String name, String defaultValue)
   {
      String result = null;
      // For pkgName "com.lornerex.xstore" and name "poolSize", the key is
      // "com.lornerex.xstore.poolSize". A null pkgName becomes the text "null".
      String key = new StringBuffer(String.valueOf(pkgName)).append(".").append(name).toString();
      try
      {
         result = _bundle.getString(key);
      }
      catch (MissingResourceException e)
      {
         result = null;
      }
      if (result == null)
         result = defaultValue;
      return result;
   }
   
   public String[]
   getStringArray(String pkgName, String name)
   {
      String key = new StringBuffer(String.valueOf(pkgName)).append(".").append(name).toString();
      // There is no fallback here: an absent key throws MissingResourceException.
      return _bundle.getStringArray(key);
   }
   
   private String _filename;
   private ResourceBundle _bundle = null;
}
