package com.vallaza.amplatform.vao;
