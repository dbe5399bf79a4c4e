package com.torvinor.support.config

/**
 * The "url" object of an environment in server_env_config.json; no member is read yet.
 */
class EnvConfigUrl
