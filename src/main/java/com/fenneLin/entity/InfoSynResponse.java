package com.fenneLin.entity;

public class InfoSynResponse {
}
