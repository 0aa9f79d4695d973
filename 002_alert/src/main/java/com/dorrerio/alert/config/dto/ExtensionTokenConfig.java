package com.dorrerio.alert.config.dto;

import java.util.LinkedHashMap;

/**
 * One "tokenConfig" entry of an extension's config.json: how to request the access token (name,
 * res, path_variable, query_param, header, body, ...). The extension sender reads the members in
 * file order ("res" before "name"), so the entry keeps all of them in that order when the file is
 * read and written back.
 */
public class ExtensionTokenConfig extends LinkedHashMap<String, Object>
{
  private static final long serialVersionUID = 4107357245716880411L;
}
