package com.lornerex.xstore;

/**
 * The PersistenceMap class is the base class for the persistence
 * mapping objects.
 */

public class PersistenceMap 
{
   protected PersistenceMap(PersistenceManager pm, String s)
   { 
      _pm = pm;
      _name = s;
   }

   public PersistenceManager manager()
   {
      return _pm;
   }

   public String name()
   { 
      return _name; 
   }

   void print() {}
   void save() {}

   public int hashCode()
   {
      // The hash uses only the name, so a null name throws NullPointerException.
      return _name.hashCode();
   }

   public String toString()
   {
      return _name;
   }

   protected String _name;
   protected PersistenceManager _pm;
}
