/*
 * Maps one node of a tree of topology entities to and from JSON through Gson. Each field is bound
 * to a fixed JSON key by @SerializedName, and children nest the same type recursively to any
 * depth.
 */
package com.dorrerio.topology.bean;

import com.google.gson.annotations.SerializedName;

public class TopologyDataEntity 
{
	@SerializedName("text")
	private String entityName = null;
	
	@SerializedName("id")
	private String entityId = null;
	
	@SerializedName("icon")
	private String entityImage = null;
	
	/**
	 * A node with no children keeps this null, and Gson by default leaves null fields out when
	 * writing.
	 */
	@SerializedName("children")
	private TopologyDataEntity[] childElements = null;
	
	/**
	 * Typed as Object, so Gson fills it with whatever generic structure the JSON "state" value
	 * holds.
	 */
	@SerializedName("state")
	private Object entityState = null;
	
	@SerializedName("data")
	private String entityData = null;
	
	/**
	 * The key "TimeStamp" is capitalized, unlike the others, and JSON must match that spelling
	 * exactly.
	 */
	@SerializedName("TimeStamp")
	private String timeStamp = null;
	
	@SerializedName("user")
	private String loginName = null;

	public String getEntityId() 
	{
		return entityId;
	}

	public void setEntityId(String entityId) 
	{
		this.entityId = entityId;
	}

	public String getEntityName() 
	{
		return entityName;
	}

	public void setEntityName(String entityName) 
	{
		this.entityName = entityName;
	}

	public String getEntityImage() 
	{
		return entityImage;
	}

	public void setEntityImage(String entityImage) 
	{
		this.entityImage = entityImage;
	}

	/**
	 * Returns the stored array as Object[], so callers must cast the elements back to
	 * TopologyDataEntity.
	 */
	public Object[] getChildElements() 
	{
		return childElements;
	}

	public void setChildElements(TopologyDataEntity[] _childElements) 
	{
		this.childElements = _childElements;
	} 

	public Object getEntityState() 
	{
		return entityState;
	}

	public void setEntityState(Object entityState) 
	{
		this.entityState = entityState;
	}

	public String getEntityData()
	{
		return entityData;
	}

	public void setEntityData(String entityData) 
	{
		this.entityData = entityData;
	}

	public String getTimeStamp() 
	{
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) 
	{
		this.timeStamp = timeStamp;
	}

	public String getLoginName() 
	{
		return loginName;
	}

	public void setLoginName(String loginName) 
	{
		this.loginName = loginName;
	}
}
