package com.fenneLin.entity;

public class InforSynError {
}
