package com.lornerex.xstore;

/**
 * Logger implements a very simple log output capability that
 * writes messages to standard output, filtered by level.
 */

public class Logger
{
  /**
   * Create a logger with a given level.
   */

  public Logger(int level)
    {
      _level = level;
    }


  /**
   * Set the current logging level.
   */

  public void level(int i)
    {
      _level = i;
    }


  /**
   * Return the current logging level.
   */

  public int level()
    {
      return _level;
    }

  /**
   * Write the specified string to standard output if the
   * level to which it is assigned is less than or equal
   * to the logging level maintained for the logger.
   */

  public void log(int level, String s)
    {
      // Lower numbers are more urgent; a logger at level 2 prints messages at levels 0, 1 and 2
      // and drops level 3.
      if ( level <= _level )
        {
          System.out.println(s);
        }
    }


  //-------------------------------------------------------------------------

  private int _level;

}
