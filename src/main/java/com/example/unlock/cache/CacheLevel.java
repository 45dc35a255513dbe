/*
 * Names three caching levels: none, user and full.
 */
package com.example.unlock.cache;

public enum CacheLevel
{
    CacheLevelNone, 

    CacheLevelUser, 

    CacheLevelFull
}
