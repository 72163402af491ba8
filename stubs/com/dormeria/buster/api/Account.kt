/*
 * Stand-in for the buster protocol library, which can't be had here: the account a socket
 * belongs to. Nothing reads its members, so it has none.
 */
package com.dormeria.buster.api

class Account
