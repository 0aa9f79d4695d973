package com.dorrerio.topology.bean;

import java.io.Serializable;

/**
 * Transfer shape of an instance in a ServerDTO's instance list. No caller reads a member of it
 * yet.
 */
public class InstanceDTO implements Serializable
{
  private static final long serialVersionUID = 1L;
}
