/*
 * Lane item that is itself the list of its grouped tickers.
 */
package fi.hs.android.common.api.model

abstract class Tickers : LaneItem(), List<Ticker>
