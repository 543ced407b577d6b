/*
 * A marker interface with no members, used as AdSlave's listener type.
 */
package ads

interface AdSlaveListener
