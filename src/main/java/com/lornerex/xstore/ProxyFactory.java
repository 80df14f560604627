/*
 * Loads a proxy class by name, caches its public constructor that takes one AccessKey, and creates
 * instances through it on demand. Every factory passes the same AccessKey, which the first factory
 * constructed creates and which is kept in static fields.
 */
package com.lornerex.xstore;

import com.lornerex.xstore.exception.PersistenceException;

import java.lang.reflect.Constructor;

class ProxyFactory
{
   static
   {
      // Proxy classes are constructed with a single AccessKey argument.
      _plist = new Class[] { AccessKey.class };
   }
   
   ProxyFactory(PersistenceManager pm, String proxyName) 
      throws PersistenceException
   {
      // The key is created once and then reused by every later factory.
      if (_key == null)
      {
         _key = new AccessKey();
         _args = new Object[] { _key };
      }
      _pm = pm;
      try
      {
         _proxyClass = Class.forName(proxyName);
         _proxyConstructor = _proxyClass.getConstructor(_plist);
      }
      catch (ClassNotFoundException e)
      {
         throw new PersistenceException(pm, _msg[0], e);
      }
      catch (NoSuchMethodException e)
      {
         throw new PersistenceException(pm, _msg[1], e);         
      }
   }
   
   AbstractProxy create() throws PersistenceException
   {
      AbstractProxy result = null;
      try
      {
         // Any failure is wrapped as a creation failure, including an exception thrown by the
         // proxy constructor itself.
         result = (AbstractProxy) _proxyConstructor.newInstance(_args);
      }
      catch (Exception e)
      {
         throw new PersistenceException(_pm, _msg[2], e);
      }
      return result;
   }
   
   private static final String[] _msg =
   {
      /* 0 */"proxy class not found.",
      /* 1 */"missing constructor for proxy class.",
      /* 2 */"failed to create proxy object."
   };
   
   private static AccessKey _key;
   private static Object[]  _args;
   private static Class[]   _plist;
   
   private Class _proxyClass;
   private Constructor _proxyConstructor;
   private PersistenceManager _pm;
}
