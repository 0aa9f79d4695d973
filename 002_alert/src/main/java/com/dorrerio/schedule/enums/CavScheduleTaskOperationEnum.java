package com.dorrerio.schedule.enums;

/**
 * What happened to a schedule task: a change stream's insert is add, update and replace are
 * update, delete is delete.
 */
public enum CavScheduleTaskOperationEnum
{
  add, update, delete
}
