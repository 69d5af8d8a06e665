/*
 * Empty interface with no members to implement.
 */
package code.solution.bluetooth.service

interface BleService
